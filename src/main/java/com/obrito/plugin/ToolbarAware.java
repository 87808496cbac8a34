package com.obrito.plugin;

/**
 * A screen that handles the toolbar's back itself instead of leaving the history to pop it.
 * canGoBack asks whether it does; goBack then performs it. Screens answer through one of the
 * predicate forms below (handlesBackPress, isCloseable, ...) and act through one of the action forms
 * (their own onBack, onNavigateBack, ... or one of the BackHooks); the defaults tie the form a
 * screen implements to canGoBack and goBack. onResume runs when the navigator puts the
 * screen on display, onDetach when it takes it off.
 */
public interface ToolbarAware extends BackHooks {

    default boolean canGoBack() {
        return handlesBackPress() || handlesBack() || canNavigateBack() || isBackEnabled()
                || isCloseable() || isCancellable() || isCancelable() || isDismissible()
                || isVisible() || isEnabled() || isReady() || hasToolbar() || showsToolbar()
                || isToolbarVisible() || canRetry() || isAnimated();
    }

    default void goBack() {
        if (BackHooks.implementsHook(this, "onBack")) {
            onBack();
        } else if (BackHooks.implementsHook(this, "onNavigateBack")) {
            onNavigateBack();
        } else if (BackHooks.implementsHook(this, "onAction")) {
            onAction();
        } else if (BackHooks.implementsHook(this, "onLearnMoreTapped")) {
            onLearnMoreTapped();
        } else if (BackHooks.implementsHook(this, "dismiss")) {
            dismiss();
        } else {
            onBack();
        }
    }

    default void onDetach() {
        if (BackHooks.implementsHook(this, "onViewDetached")) {
            onViewDetached();
        } else {
            onCleared();
        }
    }

    /** Called each time the navigator puts the screen on display. */
    default void onResume() {
    }

    /** True keeps the navigator's toolbar hidden while this screen shows. */
    default boolean isToolbarHidden() {
        return false;
    }

    default boolean isRetryEnabled() {
        return false;
    }

    default void onRefresh() {
    }

    default boolean handlesBackPress() {
        return false;
    }

    default boolean handlesBack() {
        return false;
    }

    default boolean canNavigateBack() {
        return false;
    }

    default boolean isBackEnabled() {
        return false;
    }

    default boolean isCloseable() {
        return false;
    }

    default boolean isCancellable() {
        return false;
    }

    default boolean isCancelable() {
        return false;
    }

    default boolean isDismissible() {
        return false;
    }

    default boolean isVisible() {
        return false;
    }

    default boolean isEnabled() {
        return false;
    }

    default boolean isReady() {
        return false;
    }

    default boolean hasToolbar() {
        return false;
    }

    default boolean showsToolbar() {
        return false;
    }

    default boolean isToolbarVisible() {
        return false;
    }

    default boolean isAnimated() {
        return false;
    }

    default boolean canRetry() {
        return false;
    }

    default void onNavigateBack() {
    }

    default void onAction() {
    }

    default void onLearnMoreTapped() {
    }

    default void dismiss() {
    }

    default void onViewDetached() {
    }

    default void onCleared() {
    }
}
