package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/** H1 and H2: the host initializes the plug-in against its server and opens the plug-in's UI. */
@RunWith(RobolectricTestRunner.class)
public class PluginStartTest {

    private StubServer stub;
    private final List<Boolean> completions = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        Path home = Path.of(System.getProperty("stub.home"));
        stub = StubServer.start(0, home.resolve("data.json"), home.resolve("target/stub-keystore.p12"), "changeit");
        SynchronyPlugIn.getInstance().addConfigListener(new SynchronyPlugIn.ConfigListener() {
            @Override public void onConfigUpdated() { }
            @Override public void onLogInStatusChanged(boolean status) { }
            @Override public void onPluginInitializeComplete(boolean status) { completions.add(status); }
        });
    }

    @After
    public void stopServer() {
        stub.stop();
    }

    @Test
    public void initializeThenOpenShowsTheLoginScreen() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = SynchronyPlugIn.getInstance().getActivityIntent(host, 1001, "Example Store",
                "example-client-key", "localhost:" + stub.port());
        awaitCompletion();
        assertEquals(List.of(true), completions);
        assertTrue(SynchronyPlugIn.getInstance().isInitialized());

        Activity plugin = Robolectric.buildActivity(SynchronyPlugInActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        List<String> texts = new ArrayList<>();
        int[] fields = {0};
        collect(plugin.getWindow().getDecorView(), texts, fields);
        assertTrue(texts.toString(), texts.contains("Log In"));
        assertTrue(texts.toString(), texts.contains("Register"));
        assertEquals(2, fields[0]);
    }

    @Test
    public void aWrongClientKeyIsRefused() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SynchronyPlugIn.getInstance().initialize(host, 1001, "Example Store", "not-the-key",
                "localhost:" + stub.port());
        awaitCompletion();
        assertEquals(List.of(false), completions);
    }

    @Test
    public void restoreReinitializesFromTheSavedClientAndRefusesWithoutOne() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            SynchronyPlugIn.getInstance().restoreFromStoredConfig(host);
            throw new AssertionError("restore without a saved client");
        } catch (IllegalStateException expected) {
            assertEquals("Sypi must been initialized at least once before", expected.getMessage());
        }
        SynchronyPlugIn.getInstance().initialize(host, 1001, "Example Store", "example-client-key",
                "localhost:" + stub.port());
        awaitCompletion();
        completions.clear();
        SynchronyPlugIn.getInstance().restoreFromStoredConfig(host);
        awaitCompletion();
        assertEquals(List.of(true), completions);
    }

    private void awaitCompletion() throws InterruptedException {
        for (int i = 0; i < 100 && completions.isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        }
    }

    private static void collect(View view, List<String> texts, int[] fields) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof EditText) fields[0]++;
        else if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, fields);
            }
        }
    }
}
