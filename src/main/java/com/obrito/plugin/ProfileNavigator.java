package com.obrito.plugin;

/**
 * Returns from a profile editor to the profile summary, which reloads the profile when shown.
 */
public abstract class ProfileNavigator {

    public static void showProfile(PlugInManager sypi) {
        AppUtils.hideKeyboard();
        sypi.getActiveView().goBack();
    }
}
