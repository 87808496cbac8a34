/*
 * Checks that the plug-in's maintenance view can be built and driven inside a plain AppCompat
 * activity once the plug-in theme is applied. The test wires a listener, clicks confirm, hides the
 * phone link, and then reads the callback flag and the views' visibility.
 */
package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The plug-in's theme, R and resource apk load: an AppCompat activity shows a layout of the plug-in. */
@RunWith(RobolectricTestRunner.class)
public class PluginResourcesTest {

    @Test
    public void maintenanceViewInflatesUnderThePluginTheme() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The theme is set before the view is constructed, so the view is built under the plug-in
        // theme rather than under the activity's default.
        activity.setTheme(R.style.sypi_BaseTheme);
        MaintenanceView view = new MaintenanceView(activity);
        activity.setContentView(view);

        // A one-element array lets the anonymous listener record the callback, because a captured
        // local must be effectively final.
        boolean[] confirmed = {false};
        view.setListener(new MaintenanceView.MaintenanceListener() {
            @Override public void onUrlSelected(String url) { }
            @Override public void onConfirmed() { confirmed[0] = true; }
            @Override public void onPhoneSelected(String phone) { }
        });
        view.btnConfirmation.performClick();
        view.hidePhoneLink();

        assertTrue(confirmed[0]);
        assertEquals(View.GONE, view.tvPhone.getVisibility());
        assertEquals(View.VISIBLE, view.tvHeader.getVisibility());
    }
}
