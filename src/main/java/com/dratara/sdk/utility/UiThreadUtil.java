package com.dratara.sdk.utility;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main (UI) thread through one Handler on the main looper.
 */
public final class UiThreadUtil {

    private static Handler handler;

    private UiThreadUtil() {
    }

    public static synchronized void initialize() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    private static Handler handler() {
        initialize();
        return handler;
    }

    public static boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Throws when called off the main thread. */
    public static void checkIfOnMainThread() {
        if (!isOnMainThread()) {
            throw new IllegalStateException("Must be called on the main thread");
        }
    }

    /** Runs the task now when already on the main thread, else queues it there. */
    public static void post(Runnable task) {
        if (isOnMainThread()) {
            task.run();
        } else {
            postToQueue(task);
        }
    }

    /** Always queues the task behind what the main thread already has to do. */
    public static void postToQueue(Runnable task) {
        handler().post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        handler().postDelayed(task, delayMillis);
    }
}
