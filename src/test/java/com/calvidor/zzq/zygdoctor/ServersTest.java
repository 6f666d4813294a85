package com.calvidor.zzq.zygdoctor;

import android.app.Dialog;
import android.view.WindowManagerGlobal;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import de.greenrobot.event.EventBus;

/** A test class that runs the app against the stand-in servers, started once for the class. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebViewPage.class)
public abstract class ServersTest {
    @BeforeClass
    public static void startServers() throws Exception {
        Stage.startServers();
    }

    @AfterClass
    public static void stopServers() {
        Stage.stopServers();
    }

    /**
     * Runs before every test because Robolectric gives each test a fresh application and
     * preferences.
     */
    @Before
    public void pointApp() {
        Stage.pointAppAtServers();
    }

    /**
     * Dialogs still up would otherwise be closed by their timers during a later test, and the
     * screens of this test would still hear the app's events in the next one. Their windows go
     * too: a countdown still ticking on a screen of this test (the code buttons count down for
     * a minute) would otherwise lay that screen out while Robolectric sets up the next test.
     */
    @After
    public void closeDialogsAndEvents() throws Exception {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs still up are dismissed; ones already closed are left alone.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            windows.removeView(windows.getRootView(name), true);
        }
        // EventBus.getDefault() creates a new bus when this static is null, so clearing it drops
        // every subscriber this test registered.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }
}
