/*
 * Stand-in for the iovation FraudForce device-fingerprint SDK
 * (com.iovation.mobile.android.FraudForceManager), which no registry serves. Only the member the
 * plug-in calls is here: getBlackbox(Context) returns an opaque "blackbox" describing the device,
 * built from what the device itself reports, for the server to compare between requests.
 */
package com.iovation.mobile.android;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.TimeZone;

public final class FraudForceManager {

    public static final FraudForceManager INSTANCE = new FraudForceManager();

    private static final String VERSION = "0500";

    private FraudForceManager() {
    }

    /**
     * The device's attributes, joined and Base64-encoded behind a version prefix.
     */
    public String getBlackbox(Context context) {
        String androidId = null;
        if (context != null) {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        String attributes = "os=android"
                + ";sdk=" + Build.VERSION.SDK_INT
                + ";release=" + Build.VERSION.RELEASE
                + ";manufacturer=" + Build.MANUFACTURER
                + ";model=" + Build.MODEL
                + ";device=" + Build.DEVICE
                + ";id=" + (androidId != null ? androidId : "")
                + ";locale=" + Locale.getDefault().toLanguageTag()
                + ";tz=" + TimeZone.getDefault().getID()
                + ";time=" + System.currentTimeMillis();
        return VERSION + Base64.encodeToString(attributes.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
