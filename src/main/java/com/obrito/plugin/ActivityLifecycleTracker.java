package com.obrito.plugin;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the host app's started activities, so the SDK knows whether the app is in the
 * background (none started) when it reads or renews its visit.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    public final ServiceEndpoint config;
    public int startedCount = 0;

    public ActivityLifecycleTracker(ServiceEndpoint config) {
        this.config = config;
    }

    public synchronized boolean isInBackground() {
        return startedCount <= 0;
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        if (startedCount > 0) {
            startedCount--;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
