package com.obrito.plugin;

/**
 * A screen that wants to know when back leaves it. Screens name the hook in one of several forms
 * (onBackPressed, onClose, onCloseRequested, ...); onBack, which the history service calls, runs
 * whichever of them the screen overrides. The others do nothing.
 */
public interface BackHandler {

    default void onBack() {
        onBackPressed();
        onClose();
        onCloseRequested();
        onDismiss();
        onDetached();
        onFinished();
        onShow();
        trackBackTap();
        trackViewProfile();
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
