package com.obrito.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.dratara.sdk.pushnotification.GpPushNotification;

import java.lang.ref.WeakReference;

/**
 * The plug-in's activity. It builds the screen host (a Navigator) in its root view through
 * PlugInManager.createView, lets the history service pick the first screen (login, or the apply
 * interstitial / apply flow after one of the apply start methods), and forwards back presses,
 * permission results and push intents to the plug-in. Navigator.close (SynchronyPlugIn.closePlugin)
 * finishes it.
 */
public class SynchronyPlugInActivity extends AppCompatActivity {

    /** The running plug-in activity, held weakly; see PlugInManager.getCurrentActivity. */
    public static WeakReference<Activity> reference = new WeakReference<>(null);

    public PlugInManager app;
    public Navigator navigator;

    public static Activity getReference() {
        return reference.get();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reference = new WeakReference<>(this);
        app = PlugInManager.getInstance();
        app.attachContext(this);
        app.setActive(true);

        setContentView(R.layout.sypi_plugin_activity);
        ViewGroup root = findViewById(R.id.sypi_root);
        navigator = app.createView(root);
        navigator.start();
        processIntent(getIntent());
        // Asked on launch unless the host app turned the request off (SynchronyPlugIn's
        // disablePostNotificationsPermissionRequest / setWillRequestPermissionAutomatically).
        if (app.isPushEnabled() && app.isVisible()) {
            NotificationPermissionHelper.requestNotificationPermissionIfNeeded(this);
        }
    }

    /** Every touch counts as interaction for the session timer. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        new SessionTimer.SessionTouchListener(app).onTouch(null, event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        processIntent(intent);
    }

    /**
     * Runs the action the launching intent carries under KEY_SCRIPT_ACTION: a push notification
     * (kept by PlugInManager until taken) or another action such as a quick-screen script.
     */
    public void processIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Parcelable action = intent.getParcelableExtra("KEY_SCRIPT_ACTION");
        if (action instanceof GpPushNotification) {
            if (app.handlePushIntent(intent)) {
                navigator.process(app.consumePushNotification());
            }
        } else if (action instanceof Processable) {
            navigator.process((Processable) action);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        reference = new WeakReference<>(this);
        app.setPaused(false);
        app.setInBackground(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        app.setPaused(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        app.setInBackground(true);
    }

    @Override
    public void onBackPressed() {
        navigator.goBack();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        app.onPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        if (reference.get() == this) {
            reference = new WeakReference<>(null);
            app.setActive(false);
        }
        navigator.detachShown();
        super.onDestroy();
    }
}
