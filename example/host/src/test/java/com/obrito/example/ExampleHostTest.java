/*
 * Starts a stub server from files under the stub.home property, then launches HostActivity under
 * Robolectric pointed at that server's port. It waits for the host to start an activity, which the
 * host does only after the plug-in reports a successful initialization. That intent builds the
 * plug-in activity, whose visible texts are collected, printed and checked for "Log In" after the
 * screen is saved as a PNG. The server is stopped in the finally block.
 */
package com.obrito.example;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obrito.plugin.SynchronyPlugInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/**
 * The example's start: the stand-in server, then the host activity under Robolectric; the intent
 * it starts opens the plug-in, whose screen's texts are printed and saved as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleHostTest {

    @Test
    public void hostOpensThePluginOnItsLoginScreen() throws Exception {
        Path home = Path.of(System.getProperty("stub.home"));
        // Port 0 applies when stub.port is unset; the port actually bound is read back through
        // stub.port() below.
        StubServer stub = StubServer.start(Integer.getInteger("stub.port", 0), home.resolve("data.json"),
                home.resolve("target/stub-keystore.p12"), "changeit");
        try {
            Intent start = new Intent().putExtra(HostActivity.EXTRA_SERVER, "localhost:" + stub.port());
            HostActivity host = Robolectric.buildActivity(HostActivity.class, start).setup().get();
            Intent started = null;
            // Runs up to 200 rounds of a 50 ms real sleep, so about 10 seconds of wall time. The
            // sleep lets the plug-in's background work run, and idling the paused main looper by
            // 100 ms runs the callbacks it posted, including the one that calls startActivity.
            for (int i = 0; i < 200 && started == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                started = shadowOf(host).getNextStartedActivity();
            }
            assertNotNull("the host started nothing", started);

            // visible() attaches and lays out the window, which gives the decor view the nonzero
            // size that createBitmap needs below.
            SynchronyPlugInActivity plugin = Robolectric.buildActivity(SynchronyPlugInActivity.class, started)
                    .setup().visible().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            View screen = plugin.getWindow().getDecorView();
            List<String> texts = new ArrayList<>();
            collect(screen, texts);
            System.out.println("Plug-in screen: " + texts);

            Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(shot));
            String file = System.getProperty("example.screenshot");
            try (OutputStream out = new FileOutputStream(file)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file);
            // Asserting after the PNG is written keeps the screenshot on failure, and the message
            // shows every collected text.
            assertTrue(texts.toString(), texts.contains("Log In"));
        } finally {
            stub.stop();
        }
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        // EditText is tested first because it is a TextView subclass; its hint is recorded in
        // brackets instead of its text. Invisible views are skipped together with their whole
        // subtree.
        if (view instanceof EditText) texts.add("[" + ((EditText) view).getHint() + "]");
        else if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
