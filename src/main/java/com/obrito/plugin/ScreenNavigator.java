package com.obrito.plugin;

/**
 * Leaves the current screen for the one under it, closing the keyboard first.
 */
public abstract class ScreenNavigator {

    public static void goBack(PlugInManager sypi) {
        AppUtils.hideKeyboard();
        sypi.getActiveView().goBack();
    }
}
