package com.obrito.plugin;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts the blocking operations in progress (the loading overlay stays while any runs). While
 * one runs, the session is kept: leaving the app mid-request does not log the user out.
 */
public class DeviceInfo {

    public final AtomicInteger count = new AtomicInteger(0);

    /** One operation starts and shows at once. */
    public int begin() {
        return count.incrementAndGet();
    }

    /** One operation starts; it shows later if still running. */
    public int increment() {
        return count.incrementAndGet();
    }

    /** One operation ends; the count never goes below zero. Returns the count left. */
    public int decrement() {
        return count.updateAndGet(value -> value > 0 ? value - 1 : 0);
    }

    public boolean isActive() {
        return count.get() > 0;
    }

    public void reset() {
        count.set(0);
    }

    public boolean shouldKeepSession() {
        return isActive();
    }
}
