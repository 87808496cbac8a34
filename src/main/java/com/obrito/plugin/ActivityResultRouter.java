/*
 * Forwards activity results to one listener held only weakly, so the router never keeps that
 * listener alive.
 */
package com.obrito.plugin;

import android.content.Intent;

import java.lang.ref.WeakReference;

public class ActivityResultRouter {

    public WeakReference<ActivityResultListener> listener  = new WeakReference<>(null);

    public interface ActivityResultListener {
        void onResult(int requestCode, int resultCode, Intent data);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before setListener is called, or after the listener has been garbage
        // collected, are silently dropped.
        ActivityResultListener handler = listener.get();
        if (null != handler) {
            handler.onResult(requestCode, resultCode, data);
        }
    }

    public void setListener(ActivityResultListener context) {
        listener = new WeakReference<>(context);
    }
}
