/*
 * Runs the apply flow's statement preference step. createView loads the cached form state from the
 * ApplyManager, shows its paperless choice and tracks the screen. Each change, and the continue
 * action, writes the choice back to that cache, and continue replaces the apply screen with the
 * terms step. createView must run before the other handlers, since they read the preference it
 * loads.
 */
package com.obrito.plugin;

import android.content.Context;

import java.lang.ref.WeakReference;

public class StatementPreferencePresenter implements ViewProvider, BackHandler, ToolbarConfigurable {

    public WeakReference<ApplyOptionsView> viewRef = new WeakReference<>(null);
    public FormData preference = null;
    public boolean isReady = true;
    public final PlugInManager services;
    public final ApplyManager statementTracker;

    public StatementPreferencePresenter(PlugInManager services) {
        this.services = services;
        statementTracker = services.getPreFillManager();
    }

    public ApplyOptionsView newView(Context context) {
        return new ApplyOptionsView(context);
    }

    @Override
    public ApplyOptionsView createView(Context context) {
        // The state is reloaded on every createView, so a recreated view shows the latest cached
        // state.
        preference = statementTracker.getCachedState();
        ApplyOptionsView view = newView(context);
        ApplyOptionsView oldView = viewRef.get();
        if (null != oldView) {
            oldView.setListener((StatementPreferencePresenter)null);
        }
        view.setListener(this);
        view.bindContent(services.getProfileFlow());

        viewRef = new WeakReference<>(view);

        // isReady is false while the initial value is set, so onPaperlessChanged ignores any
        // callback that setting it triggers and does not log it as a user tap.
        isReady = false;
        view.setIsPaperLess(preference.isPaperless());
        isReady = true;

        services.getEventTracker().buildScreenView("apply options").cd1cd2(ApplyManager.describeStateOf(preference))
                .prs("2").setApplyPrefilled(ApplyManager.hasFlag(preference)).send();
        return view;
    }

    public void onConsentElectronic() {

        String url = services.getProfileFlow().getConfigReader().getValue("electronicConsent");
        services.getEventTracker().buildLabeledEvent("apply", "consent to electronic statements", "tap")
                .cd1cd2(ApplyManager.describeStateOf(preference)).send();
        AppUtils.openUrl(url);
    }

    @Override
    public void onDismiss() {
        services.getPreFillManager().trackBack(preference);
    }

    @Override
    public void configureToolbar(ToolbarControl config) {
        // The lambda reads the preference field when the close item is tapped, so the submission
        // describes the state at that moment.
        MenuActions.addCloseItem(config, item -> MenuActions.submitApplication(services, ApplyManager.describeStateOf(preference)));
    }

    public void saveOptions() {
        ApplyOptionsView view = viewRef.get();

        // Nothing happens until either option is selected; a null selection leaves the screen in
        // place.
        if (null == view.getPaperLessSelection()) return;

        preference.setPaperless(view.getPaperLessSelection());
        statementTracker.setCachedState(preference);
        services.getActiveView().replace(FlowScreen.APPLY, new TermsViewListener(services));
        services.getEventTracker()
                .buildLabeledEvent("apply", "options", "tap continue")
                .cd1cd2(ApplyManager.describeStateOf(preference)).send();
    }

    public void onPaperlessChanged(Boolean paperless) {
        if (!isReady) return;
        // A null choice is ignored; otherwise the cache is updated immediately, before the tap is
        // tracked.
        if (null == paperless) return;
        preference.setPaperless(paperless);
        statementTracker.setCachedState(preference);

        String tap = paperless ? "tap electronic" : "tap paper";
        services.getEventTracker().buildLabeledEvent("apply", "select statement preference", tap)
                .cd1cd2(ApplyManager.describeStateOf(preference)).send();
    }

    @Override
    public boolean isFullWidth() {
        return true;
    }
}
