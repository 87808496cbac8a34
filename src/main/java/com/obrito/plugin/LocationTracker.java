package com.obrito.plugin;

/**
 * Device location as the plug-in's requests report it.
 */
public final class LocationTracker {

    private LocationTracker() {
    }

    /**
     * Receives a position in degrees.
     */
    public interface OnLocationListener {
        void onLocation(double latitude, double longitude);
    }
}
