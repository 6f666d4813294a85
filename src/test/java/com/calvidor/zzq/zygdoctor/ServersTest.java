package com.calvidor.zzq.zygdoctor;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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

    @Before
    public void pointApp() {
        Stage.pointAppAtServers();
    }
}
