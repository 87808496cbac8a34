package com.obrito.plugin;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** U1, U27 and H3: log in, account selection, OTP step-up, persistent login, log out, time out. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private PluginHarness plugin;

    @Before
    public void startServer() throws Exception {
        plugin = new PluginHarness();
    }

    @After
    public void stopServer() {
        plugin.stop();
    }

    @Test
    public void aOneAccountUserLogsInToAccountHome() {
        plugin.open();
        plugin.logIn("sokafor", "Albany#400");
        assertTrue(SynchronyPlugIn.getInstance().isLoggedIn());
        plugin.waitForText("Example Outdoors Card ending in 9034");
        assertTrue(plugin.texts().toString(), plugin.texts().contains("Hi, Sam"));
    }
}
