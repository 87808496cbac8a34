package com.obrito.plugin;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dratara.sdk.pushnotification.GpPushNotification;
import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.utility.SypiLog;

/**
 * The plug-in's screen host. It shows the control that the history service
 * (NavigationController: one back stack of ViewProvider screens per FlowScreen section) reports as
 * current, in a FrameLayout under a toolbar, with a progress overlay, a message bar and a retry
 * frame on top. PlugInManager.createView builds the attached one from the activity's root view;
 * a detached one (no root) still updates the history, and the screen shows once a view attaches.
 *
 * navigate pushes a control onto a section (the current one when none is given); replace swaps
 * the top; resetTo makes a control the section's only one.
 */
public final class Navigator implements ApplyEventListener {

    public final PlugInManager app;
    public final NavigationController history;
    public final ViewGroup root;
    public final View hostView;
    public final FrameLayout content;
    public final ToolbarControl toolbarControl;
    public final ProgressController progressController;
    public final MessageBar messageBar;
    public final RetryErrorHolder retryHolder;
    public final ForcedUpgradeChecker forcedUpgradeChecker;

    public ViewProvider shownControl;
    public FlowScreen shownScreen;
    public boolean retryable;
    /**
     * False while the screen that turned back off (the login screen does) is in place; the next
     * navigation turns it on again.
     */
    public boolean backEnabled = true;

    /** A detached navigator: history only, no views. */
    public Navigator(PlugInManager app) {
        this.app = app;
        this.history = app.getAuthManager();
        this.root = null;
        this.hostView = null;
        this.content = null;
        this.toolbarControl = null;
        this.progressController = new ProgressController(null, this, app.getDeviceInfo());
        this.messageBar = new MessageBar(null, app.getEventTracker());
        this.retryHolder = new RetryErrorHolder(null, this);
        this.forcedUpgradeChecker = new ForcedUpgradeChecker(app);
    }

    public Navigator(ViewGroup root, PlugInManager app) {
        this.app = app;
        this.history = app.getAuthManager();
        this.root = root;
        this.hostView = LayoutInflater.from(root.getContext()).inflate(R.layout.sypi_navigator, root, false);
        root.addView(hostView);
        this.content = hostView.findViewById(R.id.sypi_content);
        Toolbar toolbar = hostView.findViewById(R.id.sypi_toolbar);
        TextView title = hostView.findViewById(R.id.sypi_toolbar_title);
        this.toolbarControl = new ToolbarControl(toolbar, title, this);
        this.progressController = new ProgressController(hostView, this, app.getDeviceInfo());
        this.messageBar = new MessageBar((ViewGroup) hostView, app.getEventTracker());
        this.retryHolder = new RetryErrorHolder(hostView, this);
        this.retryHolder.hideRetry();
        this.forcedUpgradeChecker = new ForcedUpgradeChecker(app);
        toolbarControl.reset();
    }

    public boolean isAttached() {
        return root != null;
    }

    public Context getContext() {
        return root != null ? root.getContext() : app.getAppContext();
    }

    // region starting and rendering

    /**
     * Sets up the history if it is empty (NavigationController.initialize picks login, the apply
     * interstitial or the apply flow) and shows its current screen, with the forced-upgrade or
     * maintenance notice over it when the config asks for one.
     */
    public void start() {
        history.initialize();
        history.startTracking();
        render(history.buildState());
        forcedUpgradeChecker.showIfNeeded(null);
    }

    /** Shows whatever the history reports now, even if it is the control already shown. */
    public void showCurrentScreen() {
        if (history.isNotReady() || history.stacks.isEmpty()) {
            start();
            return;
        }
        shownControl = null;
        render(history.buildState());
    }

    /**
     * Shows the current screen when it is not the one shown (or being created); a shown screen
     * keeps its view.
     */
    public void refresh() {
        if (history.isNotReady() || history.stacks.isEmpty()) {
            start();
            return;
        }
        NavigationController.NavigationState state = history.buildState();
        if (state != null && state.control == shownControl && state.screen == shownScreen) {
            return;
        }
        render(state);
    }

    /**
     * Puts the state's control on screen when it is not the one shown: the old one is detached,
     * the toolbar is reset, the new one's view is created and the toolbar handed to the new screen.
     */
    public void render(final NavigationController.NavigationState state) {
        render(state, false);
    }

    /** rebuild: a route to the screen already shown builds its view again from its reloaded model. */
    public void render(final NavigationController.NavigationState state, final boolean rebuild) {
        if (state == null || state.control == null || root == null) {
            return;
        }
        if (!UiThreadUtil.isOnMainThread()) {
            UiThreadUtil.post(() -> render(state, rebuild));
            return;
        }
        if (!rebuild && state.control == shownControl && state.screen == shownScreen && content.getChildCount() > 0) {
            return;
        }
        detachShown();
        shownControl = state.control;
        shownScreen = state.screen;
        retryHolder.hideRetry();
        // Reset before the view is created: a screen may set its title while creating its view.
        toolbarControl.reset();
        View view = state.control.createView(content.getContext());
        content.removeAllViews();
        if (view != null) {
            content.addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            history.restoreHierarchy(view);
        }
        if (state.control instanceof ToolbarConfigurable) {
            ((ToolbarConfigurable) state.control).configureToolbar(toolbarControl);
        }
        if (state.control instanceof ToolbarAware) {
            ToolbarAware aware = (ToolbarAware) state.control;
            if (aware.isToolbarHidden()) {
                toolbarControl.toolbar.setVisibility(View.GONE);
            }
            aware.onResume();
        }
        SypiLog.d("Navigator", state.toString());
    }

    public void detachShown() {
        if (shownControl instanceof ToolbarAware) {
            ((ToolbarAware) shownControl).onDetach();
        }
    }

    public FlowScreen currentSection() {
        return history.getNextScreen();
    }

    // endregion

    // region pushing screens

    public void navigate(FlowScreen screen, ViewProvider control) {
        backEnabled = true;
        if (history.stacks.isEmpty()) {
            // Before the history exists the screen is kept and shown once it starts.
            history.navigateOrDefer(screen, control);
            return;
        }
        render(history.showControl(screen, control));
    }

    public void navigate(ViewProvider control) {
        navigate(currentSection(), control);
    }

    public void navigate(FlowScreen screen) {
        navigate(new NavigationEvent.ActionBuilderBase().setSection(screen).build());
    }

    public void navigate(NavigationEvent event) {
        backEnabled = true;
        if (history.stacks.isEmpty()) {
            history.initialize();
        }
        render(history.handleRoute(event), true);
    }

    public void post(final NavigationEvent event) {
        UiThreadUtil.post(() -> navigate(event));
    }

    /** Replaces the section's screens above its root with control. */
    public void replace(FlowScreen screen, ViewProvider control) {
        if (history.stacks.isEmpty()) {
            history.initialize();
        }
        history.replaceControl(screen, control);
        render(history.showControl(screen, null));
    }

    /** Makes control the section's only screen and shows it. */
    public void resetTo(FlowScreen screen, ViewProvider control) {
        navigate(new NavigationEvent.ActionBuilderBase().clear(screen, control).build());
    }

    public void showHome() {
        navigate(new NavigationEvent.ActionBuilderBase().backTo(FlowScreen.ACCOUNT).build());
    }

    public void popToRoot() {
        navigate(new NavigationEvent.ActionBuilderBase().backTo(currentSection()).build());
    }

    // endregion

    // region back and close

    /** Set while the history asks the current screen, which may ask back here (PaymentPresenter). */
    private boolean askingScreen;
    /** Set while the toolbar asks for its back arrow, which a loading overlay doesn't take away. */
    private boolean askingArrow;

    public boolean canGoBack() {
        // While the history steps back, a screen that asks here leaves the step to the history.
        if (askingScreen || goingBack) {
            return false;
        }
        askingScreen = true;
        try {
            return backEnabled && !history.stacks.isEmpty() && history.canNavigateBack();
        } finally {
            askingScreen = false;
        }
    }

    /** Whether the toolbar shows the back arrow: canGoBack's answer with no loading overlay. */
    public boolean showsBackArrow() {
        askingArrow = true;
        try {
            return canGoBack();
        } finally {
            askingArrow = false;
        }
    }

    public void setBackEnabled(boolean enabled) {
        backEnabled = enabled;
        if (toolbarControl != null) {
            toolbarControl.showDefaultNavigationIcon();
        }
    }

    /**
     * Set while the history steps back, which tells the screen's back handler; one that goes back
     * itself (BankEditPresenter) lands here again.
     */
    private boolean goingBack;

    /**
     * One step back in the current section; with nowhere to go back to the plug-in closes.
     */
    public void goBack() {
        if (!backEnabled || isProgressShowing() || goingBack) {
            return;
        }
        if (!history.canNavigateBack()) {
            close();
            return;
        }
        NavigationController.NavigationState state;
        goingBack = true;
        try {
            state = history.navigateBack();
        } finally {
            goingBack = false;
        }
        render(state);
    }

    /** Closes the plug-in: the activity hosting this navigator finishes. */
    public void close() {
        detachShown();
        Activity activity = root != null ? PlugInManager.findActivityOrDefault(root.getContext())
                : PlugInManager.getCurrentActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    // endregion

    // region progress, messages and retry

    public void showLoading() {
        // Off the main thread the operation is counted now, so a hide that comes first still ends it.
        if (!UiThreadUtil.isOnMainThread()) {
            progressController.scheduleShow();
            return;
        }
        progressController.showProgress();
    }

    public void hideLoading() {
        progressController.scheduleHide();
    }

    public void showLoadingMessage(final String message) {
        if (!UiThreadUtil.isOnMainThread()) {
            UiThreadUtil.post(() -> showLoadingMessage(message));
            return;
        }
        // showMessage counts as the operation itself: one hide ends it.
        if (root != null) {
            progressController.showMessage(message);
        } else {
            progressController.showProgress();
        }
    }

    /** Drops every outstanding show at once. */
    public void dismissProgress() {
        progressController.dismiss();
    }

    public boolean isProgressShowing() {
        return !askingArrow && root != null && progressController.container != null
                && progressController.container.getVisibility() == View.VISIBLE;
    }

    public Navigator progress() {
        return this;
    }

    public void setShowing(boolean showing) {
        if (showing) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    public void showMessage(final int severity, final String message) {
        UiThreadUtil.post(() -> messageBar.showMessage(severity, message));
    }

    public void showMessage(final MessageBar.MessageBarState state) {
        UiThreadUtil.post(() -> messageBar.show(state));
    }

    public boolean isMessageBarShown() {
        return messageBar.isVisible();
    }

    /** Hides the bar if it shows; one never shown stays gone (a hidden bar keeps its space). */
    public void dismissMessageBar() {
        UiThreadUtil.post(() -> {
            if (messageBar.isVisible()) messageBar.hide();
        });
    }

    public void setRetryable(boolean retryable) {
        this.retryable = retryable;
    }

    /** The retry frame's button: shows the current screen again, which reloads it. */
    public void retry() {
        retryHolder.hideRetry();
        showCurrentScreen();
    }

    public void closeDialog() {
        app.getDataStore().clear();
    }

    public void onDialogDismissed() {
        showCurrentScreen();
    }

    // endregion

    // region state

    public ToolbarControl getToolbarControl() {
        return toolbarControl;
    }

    public ViewProvider getCurrentPresenter() {
        return shownControl;
    }

    /** Forgets every section's screens; the next start begins from the first screen again. */
    public void clearHistory() {
        history.clearHistory();
    }

    /** Empties the screen host after a logout; the history starts over on the next show. */
    public void resetViews() {
        if (!UiThreadUtil.isOnMainThread()) {
            UiThreadUtil.post(this::resetViews);
            return;
        }
        detachShown();
        shownControl = null;
        shownScreen = null;
        if (content != null) {
            content.removeAllViews();
            progressController.dismiss();
            dismissMessageBar();
            start();
        }
    }

    /**
     * Takes down what shows over the screen: the plug-in's dialogs and the message bar. The
     * screen and its loading stay (the partner data flow ends here; a log-out follows it).
     */
    public void reset() {
        closeDialog();
        dismissMessageBar();
    }

    /** Rebuilds the history from scratch and shows its first screen. */
    public void restart() {
        history.stacks.clear();
        resetViews();
    }

    // endregion

    // region actions and events

    /**
     * Runs an action handed to the plug-in: a push notification or another Processable such as
     * a quick-screen script. Nothing runs while a forced-upgrade or maintenance dialog takes its
     * place; that dialog hands the action back here when dismissed.
     */
    public void process(Processable action) {
        if (action == null || action.isProcessed()) {
            return;
        }
        if (forcedUpgradeChecker.showIfNeeded(action)) {
            return;
        }
        action.setProcessed(true);
        if (action instanceof GpPushNotification) {
            render(history.handlePushNotification((GpPushNotification) action));
        } else {
            render(history.handleEvent(action));
        }
    }

    /** A banner or link script: "URL" opens in the plug-in, "EXTURL" in the browser. */
    public void onScriptAction(String scriptType, String scriptValue) {
        render(history.handleScript(scriptType, scriptValue));
    }

    @Override
    public void handleEvent(ApplyEvent event) {
        if (event == ApplyEvent.THEME_UPDATED && root != null) {
            UiThreadUtil.post(() -> {
                progressController.applyStyle(app.getProfileFlow());
                messageBar.applyTheme(app.getProfileFlow());
            });
        }
    }

    // endregion
}
