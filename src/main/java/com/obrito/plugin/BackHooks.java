package com.obrito.plugin;

import java.lang.reflect.Method;

/**
 * The back hooks screens implement under their own names (onBackPressed, onClose, onDismiss, ...),
 * shared by BackHandler and ToolbarAware so a screen that is both has one of each. Every hook
 * does nothing unless the screen implements it.
 */
public interface BackHooks {

    /**
     * True when the screen's class (or a superclass) implements the no-argument hook, rather than
     * leaving it to an interface default.
     */
    static boolean implementsHook(Object screen, String hook) {
        try {
            Method method = screen.getClass().getMethod(hook);
            return !method.getDeclaringClass().isInterface();
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /**
     * Runs the first back hook, in the order below, that the screen implements.
     */
    default void runBackHook() {
        if (BackHooks.implementsHook(this, "onBackPressed")) {
            onBackPressed();
        } else if (BackHooks.implementsHook(this, "onClose")) {
            onClose();
        } else if (BackHooks.implementsHook(this, "onCloseRequested")) {
            onCloseRequested();
        } else if (BackHooks.implementsHook(this, "onFinished")) {
            onFinished();
        } else if (BackHooks.implementsHook(this, "onShow")) {
            onShow();
        } else if (BackHooks.implementsHook(this, "onDetached")) {
            onDetached();
        } else if (BackHooks.implementsHook(this, "trackBackTap")) {
            trackBackTap();
        } else if (BackHooks.implementsHook(this, "trackViewProfile")) {
            trackViewProfile();
        } else if (BackHooks.implementsHook(this, "onDismiss")) {
            onDismiss();
        }
    }

    default void onBack() {
        runBackHook();
    }

    default void onBackPressed() {
    }

    default void onClose() {
    }

    default void onCloseRequested() {
    }

    default void onDismiss() {
    }

    default void onDetached() {
    }

    default void onFinished() {
    }

    default void onShow() {
    }

    default void trackBackTap() {
    }

    default void trackViewProfile() {
    }
}
