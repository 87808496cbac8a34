package com.obrito.plugin;

import android.content.Context;

import com.obrito.plugin.utility.SypiLog;

/**
 * Base class for work that runs through the background executor.
 */
public abstract class SdkTask {

    /**
     * Set at most once by setGpShopperSdk; getContext returns null until then.
     */
    private GpShopperSdk sdk = null;

    /**
     * Runs doInBackground() on the executor; failures are logged.
     */
    public final void initialize() {
        // doInBackground runs on the executor, not on the caller's thread. A Throwable it throws
        // is logged and goes no further.
        GpShopperSdk.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    doInBackground();
                } catch (Throwable e) {
                    SypiLog.logStackTrace(e);
                }
            }
        });
    }

    /**
     * Work started by initialize()
     */
    public abstract void doInBackground();

    /**
     * Called once the sdk has been set
     */
    public void onSdkSet() {
    }

    public Context getContext() {
        return sdk != null ? sdk.getContext() : null;
    }

    /**
     * Sets the sdk only if none is set yet
     *
     * @param sdk to use
     */
    public final void setGpShopperSdk(GpShopperSdk sdk) {
        if (this.sdk == null) {
            this.sdk = sdk;
            onSdkSet();
        }
    }

    public GpShopperSdk getSdk() {
        return sdk;
    }
}
