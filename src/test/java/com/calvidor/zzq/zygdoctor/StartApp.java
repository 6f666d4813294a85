package com.calvidor.zzq.zygdoctor;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: the stand-in servers, then the app from its launcher screen, following each screen
 * it opens until it waits for the user (the login screen, or the main screen after an auto-login).
 * Each screen's class and texts are printed and its picture saved under target/screens/.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowWebViewPage.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Not a ServersTest, so it starts, points and stops the servers itself.
        Stage.startServers();
        Stage.hospital.addDoctor("13800000000", "abc123", "李医生");
        System.out.println("Stand-in servers: hospital " + Stage.hospital.address() + ", chat " + Stage.chat.address()
                + ", push " + Stage.push.address() + "; a doctor can log in as 13800000000 / abc123");
        // Must follow startServers, because the addresses come from the started servers.
        Stage.pointAppAtServers();
        Activity screen = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Screens are numbered from 1 for the file names, e.g. 1_LoadingActivity.png.
        for (int n = 1; screen != null; n++) {
            show(n, screen);
            // Stops at the first screen that waits for the user. Any other screen must start a
            // next one within ten seconds, or waitForNext fails.
            if (screen instanceof com.calvidor.zzq.zygdoctor.myself.LoginActivity || screen instanceof MainActivity) {
                break;
            }
            screen = Stage.waitForNext();
        }
        Stage.stopServers();
    }

    private static void show(int n, Activity screen) throws Exception {
        // Relative to the working directory.
        File picture = new File("target/screens/" + n + "_" + screen.getClass().getSimpleName() + ".png");
        Stage.picture(screen, picture);
        System.out.println("Screen " + n + ": " + screen.getClass().getName() + " " + Stage.texts(screen.getWindow().getDecorView())
                + " (picture " + picture + ")");
    }
}
