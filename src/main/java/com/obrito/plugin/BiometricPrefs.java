/*
 * Static helpers over PrefsStore for biometric settings: two boolean flags (enabled and opt-in
 * confirmed, both false when unset), one stored token string, and a check, through androidx
 * BiometricManager, of whether the device can use biometrics.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.biometric.BiometricManager;

import com.obrito.plugin.utility.SypiLog;

/**
 * Abstract with only static members, so it is used without creating instances.
 */
public abstract class BiometricPrefs {

    public static void setOptinConfirmed(boolean isEnabled) {
        PrefsStore.edit()
                .putBoolean("sypi.fp.mdiusc", isEnabled)
                .apply();
    }

    public static void setBiometricEnabled(boolean withEnabled) {
        PrefsStore.edit().putBoolean("sypi.fp.kkhhif", withEnabled).apply();
    }

    public static boolean isBiometricEnabled() {
        return PrefsStore.getPreferences().getBoolean("sypi.fp.kkhhif", false);
    }

    public static boolean isOptinConfirmed() {
        return PrefsStore.getPreferences().getBoolean("sypi.fp.mdiusc", false);
    }

    public static boolean canAuthenticate(Context c) {
        // Only BIOMETRIC_SUCCESS returns true; each listed error logs one or more messages and
        // returns false, as does any other status.
        switch (BiometricManager.from(c).canAuthenticate()) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                SypiLog.i("Sypi", "App can authenticate using biometrics.");
                return true;

            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                SypiLog.i("Sypi", "No biometric features available on this device.");
                SypiLog.i("Sypi", "Biometric features are currently unavailable.");
                SypiLog.i("Sypi", "The user hasn't associated any biometric credentials with their account.");
                return false;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                SypiLog.i("Sypi", "Biometric features are currently unavailable.");
                SypiLog.i("Sypi", "The user hasn't associated any biometric credentials with their account.");
                return false;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                SypiLog.i("Sypi", "The user hasn't associated any biometric credentials with their account.");
                return false;
            default:
                return false;
        }
    }

    public static void setStoredToken(String token) {
        SharedPreferences.Editor editor = PrefsStore.edit();
        // A null or empty token removes the key instead of storing an empty string.
        if (TextUtils.isEmpty(token)) {
            editor.remove("sypi.fp.yyjxmy").apply();
        } else {
            // newlines are stored as '@'
            editor.putString("sypi.fp.yyjxmy", token.replace('\n', '@')).apply();
        }
    }

    /**
     * Reverses setStoredToken: a missing or empty value gives null, otherwise each '@' becomes a
     * newline again, so "a@b" stored for "a\nb" reads back as "a\nb".
     */
    public static String getStoredToken() {
        String stored = PrefsStore.getString("sypi.fp.yyjxmy", null);
        if (TextUtils.isEmpty(stored)) {
            return null;
        }
        return stored.replace('@', '\n');
    }
}
