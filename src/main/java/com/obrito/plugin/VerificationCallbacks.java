/*
 * Gives verification screens default behaviour: no toolbar navigation icon, a reset that does
 * nothing, and always reporting active.
 */
package com.obrito.plugin;

import android.graphics.drawable.Drawable;

public interface VerificationCallbacks extends ToolbarAware, ToolbarConfigurable {
    @Override
    default void configureToolbar(ToolbarControl toolbarControl) {
        toolbarControl.setNavigationIcon((Drawable)null);
    }

    default void onReset() {
    }

    default boolean isActive() {
        return true;
    }
}
