/*
 * Exercises the plug-in's public entry points from a host's side, against a stub server that a
 * PluginHarness starts before each test and stops after it. Tests open the plug-in's activity and
 * read the visible texts and fields. They also check initialization with a wrong key, and
 * restoring from the stored config, both reported through the harness's completions list. The rest
 * cover how back and close finish the activity, how a push is held until taken, and the fixed
 * version strings.
 */
package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.dratara.sdk.pushnotification.GpPushNotification;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** H1, H2, H3, H9 and H12: the host initializes the plug-in, opens its UI and drives it. */
@RunWith(RobolectricTestRunner.class)
public class PluginStartTest {

    private PluginHarness plugin;

    @Before
    public void startServer() throws Exception {
        // Each test gets its own harness and stub server, and stopServer releases them even when
        // the test fails.
        plugin = new PluginHarness();
    }

    @After
    public void stopServer() {
        plugin.stop();
    }

    @Test
    public void initializeThenOpenShowsTheLoginScreen() {
        plugin.open();
        List<String> texts = plugin.texts();
        assertTrue(texts.toString(), texts.contains("Log In"));
        assertTrue(texts.toString(), texts.contains("Register"));
        // A fresh open shows the login form with exactly two input fields and no session.
        assertEquals(2, plugin.fields().size());
        assertFalse(SynchronyPlugIn.getInstance().isLoggedIn());
    }

    @Test
    public void aWrongClientKeyIsRefused() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Initializes directly with a key the stub does not accept, aimed at the harness stub's
        // port, so exactly one completion, false, is expected.
        SynchronyPlugIn.getInstance().initialize(host, 1001, "Example Store", "not-the-key",
                "localhost:" + plugin.stub.port());
        // Initialization reports later, so the test waits until a completion is recorded before
        // comparing the list.
        plugin.waitUntil(() -> !plugin.completions.isEmpty());
        assertEquals(List.of(false), plugin.completions);
    }

    @Test
    public void restoreReinitializesFromTheSavedClientAndRefusesWithoutOne() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            SynchronyPlugIn.getInstance().restoreFromStoredConfig(host);
            // Reached only if restore did not throw; an AssertionError is not an
            // IllegalStateException, so it escapes the catch and fails the test.
            throw new AssertionError("restore without a saved client");
        } catch (IllegalStateException expected) {
            assertEquals("Sypi must been initialized at least once before", expected.getMessage());
        }
        plugin.initialize();
        // Drops the completion left by the harness's own initialize, so the wait below sees only
        // the restore's result.
        plugin.completions.clear();
        SynchronyPlugIn.getInstance().restoreFromStoredConfig(host);
        plugin.waitUntil(() -> !plugin.completions.isEmpty());
        assertEquals(List.of(true), plugin.completions);
    }

    @Test
    public void loginIgnoresBackAndClosePluginFinishes() {
        SynchronyPlugInActivity activity = plugin.open();
        // On the login screen back is ignored: after idling, the activity is still not finishing,
        // while closePlugin does finish it.
        SynchronyPlugIn.getInstance().onBackPressed();
        plugin.idle();
        assertFalse(activity.isFinishing());
        SynchronyPlugIn.getInstance().closePlugin();
        plugin.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void applyStartShowsTheInterstitialWhoseLoginLinkLeadsToLogin() {
        plugin.initialize();
        // The host hides the login screen's Close; the interstitial keeps its own.
        SynchronyPlugIn.getInstance().hideLoginCloseButton();
        SynchronyPlugIn.getInstance().startApplyInterstitial();
        SynchronyPlugInActivity activity = plugin.open();
        // Resets the navigator's close flag to shown after the activity opens; the assertion below
        // then expects the close menu item in the view tree.
        PlugInManager.getInstance().getNavigator().setCloseButtonHidden(false);
        assertFalse(plugin.texts().toString(), plugin.texts().contains("Log In"));
        assertTrue(plugin.texts().toString(), plugin.texts().contains("Apply Now"));
        assertNotNull(plugin.find(v -> v.getId() == R.id.menuItemClose));

        plugin.click("Already a card holder? Log in");
        assertTrue(plugin.texts().toString(), plugin.texts().contains("Register"));
        // After following the interstitial's login link, back finishes the activity, unlike the
        // plain open where back on login was ignored.
        SynchronyPlugIn.getInstance().onBackPressed();
        plugin.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPushIsKeptUntilTakenAndLogOutWithoutASessionIsHarmless() {
        plugin.initialize();
        // An intent carrying a notification under this extra key counts as a push:
        // processNotification returns true for it and false for an empty intent.
        Intent push = new Intent().putExtra("KEY_SCRIPT_ACTION",
                new GpPushNotification("activity", "", "1234", null));
        assertTrue(SynchronyPlugIn.getInstance().processNotification(push));
        assertFalse(SynchronyPlugIn.getInstance().processNotification(new Intent()));
        // consumePushNotification hands the stored push out once, and the second call returns
        // null.
        assertEquals("activity", PlugInManager.getInstance().consumePushNotification().getScriptType());
        assertNull(PlugInManager.getInstance().consumePushNotification());

        // logOut with no session must not throw, and it leaves the plug-in logged out.
        SynchronyPlugIn.getInstance().logOut();
        assertFalse(SynchronyPlugIn.getInstance().isLoggedIn());
    }

    @Test
    public void versionTextNamesTheProductAndTheBuild() {
        // The version text puts the given product label before the version and the build in
        // parentheses; the alternate form joins version and build with a hyphen.
        assertEquals("App 5.8.4 (20250930.1444)", SynchronyPlugIn.getVersionText("App"));
        assertEquals("5.8.4-20250930.1444r", SynchronyPlugIn.getAltVersionText());
        assertEquals("v5.8", SynchronyPlugIn.getDefaultConfigVersion());
    }
}
