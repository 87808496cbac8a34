/*
 * Controls the persistent-login option and its one-time tutorial, both gated by the
 * "persistentLogin" config flag, which defaults to false. The flag is read fresh on each call
 * through the shared PlugInManager's style config. While the flag is off, the setters do nothing
 * and the gated checks return false. Values are kept in PrefsStore shared preferences and written
 * with commit.
 */
package com.obrito.plugin;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

public abstract class LoginTutorialPrefs {

    public static boolean shouldShowTutorial() {
        // True only when the flag is on and the tutorial flag has not been stored as true.
        return isPersistentLoginEnabled() && !isTutorialShown();
    }

    public static boolean shouldShowPersistentLogin() {
        if (!isPersistentLoginEnabled()) {
            return false;
        }

        // With the flag on and nothing stored, this returns true, so persistent login starts
        // enabled.
        return getPersistentLoginPref();
    }

    public static boolean isPersistentLoginEnabled() {
        PlugInManager app = PlugInManager.getInstance();
        StyleService styles = app.getProfileFlow();
        ConfigReader settings = styles.getConfigReader();
        return settings.getBoolean("persistentLogin", false);
    }

    /**
     * Returns the stored persistent login preference, true when none has been stored.
     *
     * @return User Preference
     */
    public static boolean getPersistentLoginPref() {
        return PrefsStore.getPreferences().getBoolean("fhsipo.sypi.login.pl", true);
    }

    public static void setPersistentLogin(boolean enabled) {
        if (!isPersistentLoginEnabled()) {
            return;
        }

        SharedPreferences.Editor editor = PrefsStore.edit();
        editor.putBoolean("fhsipo.sypi.login.pl", enabled)
            .commit();
    }

    public static boolean isTutorialShown() {
        if (!isPersistentLoginEnabled()) {
            return false;
        }

        // Missing means not shown, so the tutorial appears once per install while the flag stays
        // on.
        return PrefsStore.getPreferences().getBoolean("fhsipo.sypi.login.tutorial", false);
    }

    public static void setTutorialShown(boolean shown) {
        if (!isPersistentLoginEnabled()) {
            return;
        }

        PrefsStore.edit()
            .putBoolean("fhsipo.sypi.login.tutorial", shown)
            .commit();
    }

    public static void showLoginTutorial() {
        // Marked as shown before the dialog is even queued, so the tutorial is not offered again
        // even if it never appears.
        setTutorialShown(true);
        EventBusHelper.DialogFactory factory = activity -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(PlugInManager.wrapWithTheme(activity));

            builder.setCancelable(false)
                .setTitle(R.string.sypi_ps_login_tutorial_title)
                .setMessage(R.string.sypi_ps_login_tutorial_message)
                .setPositiveButton(
                    R.string.sypi_ok,
                    (DialogInterface dialog, int which) -> {
                        dialog.dismiss();
                    }
                );
            return builder.create();
        };
        ErrorDialogs.showDialog(factory);
    }
}
