package com.obrito.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The verification inputs a user last passed (CVV and date of birth, or SSN and ZIP code; the
 * values are stored as the cipher gave them), with the user id they belong to, so a later check
 * (biometric) can send them again. Every instance reads the same stored values.
 */
public class EligibilityService {

    public static final String PREFS = "sypi.verification";
    public static final String CVV = "cvv";
    public static final String CVV_DOB = "cvvDob";
    public static final String CVV_USER = "cvvUserId";
    public static final String SSN = "ssn";
    public static final String SSN_ZIP = "ssnZip";
    public static final String SSN_USER = "ssnUserId";

    /** The user of the signed-in session; null when signed out. */
    public String sessionUserId = null;

    public SharedPreferences prefs() {
        Context context = PlugInManager.getInstance().getAppContext();
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * In CVV mode the two inputs are the CVV and the date of birth, otherwise the SSN and the ZIP
     * code. They are stored for the signed-in user.
     */
    public void saveVerifiedInputs(boolean cvvMode, String first, String second) {
        String userId = PlugInManager.getInstance().getStateMachine().getUserId();
        SharedPreferences.Editor editor = prefs().edit();
        if (cvvMode) {
            editor.putString(CVV, first).putString(CVV_DOB, second).putString(CVV_USER, userId);
        } else {
            editor.putString(SSN, first).putString(SSN_ZIP, second).putString(SSN_USER, userId);
        }
        editor.apply();
    }

    public String getCvv() {
        return prefs().getString(CVV, null);
    }

    public String getCvvUserId() {
        return prefs().getString(CVV_USER, null);
    }

    public String getSsn() {
        return prefs().getString(SSN, null);
    }

    public String getSsnUserId() {
        return prefs().getString(SSN_USER, null);
    }

    public boolean hasStoredCvv() {
        return !TextUtils.isEmpty(getCvv()) && !TextUtils.isEmpty(getCvvUserId());
    }

    public boolean hasStoredSsn() {
        return !TextUtils.isEmpty(getSsn()) && !TextUtils.isEmpty(getSsnUserId());
    }

    /** Drops the stored CVV inputs (viaCard) or the SSN inputs. */
    public void clearStored(boolean viaCard) {
        SharedPreferences.Editor editor = prefs().edit();
        if (viaCard) {
            editor.remove(CVV).remove(CVV_DOB).remove(CVV_USER);
        } else {
            editor.remove(SSN).remove(SSN_ZIP).remove(SSN_USER);
        }
        editor.apply();
    }

    /** A new login: inputs stored for another user are dropped. */
    public void onLogin() {
        String userId = PlugInManager.getInstance().getStateMachine().getUserId();
        sessionUserId = userId;
        if (hasStoredCvv() && !getCvvUserId().equals(userId)) {
            clearStored(true);
        }
        if (hasStoredSsn() && !getSsnUserId().equals(userId)) {
            clearStored(false);
        }
    }

    /** After a change to the account (e.g. a new address), reloads the account snapshot. */
    public void refresh() {
        PlugInManager sypi = PlugInManager.getInstance();
        sypi.runInBackground(() -> sypi.getStateMachine().refreshSnapshot());
    }

    /**
     * The session ended. The stored inputs stay: they let the user sign in again by biometrics.
     */
    public void reset() {
        sessionUserId = null;
    }
}
