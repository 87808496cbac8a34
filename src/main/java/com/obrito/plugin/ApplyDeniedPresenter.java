/*
 * Drives the screen shown when an apply attempt ends as fraud, referred or denied. It creates and
 * binds the decision view, sends analytics, and sends close taps and back presses to the apply
 * restart. The view is held weakly. The screen-view event is sent only when no earlier view is
 * still reachable, so re-creating the view does not repeat it.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;

public class ApplyDeniedPresenter implements ViewProvider, ToolbarConfigurable, ToolbarAware {
    /**
     * Weak, so the presenter does not keep a discarded view alive; createView swaps it and
     * detaches the old view's listener.
     */
    public WeakReference currentView = new WeakReference<>(null);
    public final PlugInManager pluginContext;
    public final SypiResponse applyResult;
    @Override
    public ApplyDecisionView createView(Context context) {
        ApplyDecisionView view = newView(context);

        ApplyDecisionView previous = (ApplyDecisionView) currentView.get();
        if (previous != null) {
            // Detaches the old view so its callbacks no longer reach this presenter.
            previous.setListener((ApplyDeniedPresenter) null);
        } else {
            trackApplyDenied();
        }

        currentView = new WeakReference<>(view);
        view.setListener(this);
        view.bind(pluginContext.getProfileFlow(), applyResult);

        return view;
    }

    public ApplyDecisionView newView(Context context) {
        return new ApplyDecisionView(context);
    }

    @Override
    public void configureToolbar(ToolbarControl toolbar) {
        toolbar.setSecondaryIcon((Drawable) null);
    }

    /**
     * Maps the action to a screen category: FRAUD gives apply fraud, REFERRED gives apply
     * referred, and any other action gives apply denied.
     */
    private void trackApplyDenied() {
        String category;
        switch (applyResult.getAction()) {
            case FRAUD:
                category = "apply fraud";
                break;
            case REFERRED:
                category = "apply referred";
                break;
            default:
                category = "apply denied";
                break;
        }
        pluginContext.getEventTracker()
                .buildScreenView(category)
                .cd1cd2(ApplyManager.getStatusName(applyResult))
                .prs("4")
                .setApplyPrefilled(ApplyManager.hasDecisionResult(applyResult))
                .send();
    }

    /**
     * Logs the close tap with the same three-way action mapping, then restarts apply with the
     * result's action.
     */
    public void trackCloseTap() {
        String action;
        switch (applyResult.getAction()) {
            case FRAUD:
                action = "fraud";
                break;
            case REFERRED:
                action = "referred";
                break;
            default:
                action = "denied";
                break;
        }
        pluginContext.getEventTracker().buildLabeledEvent("apply",  action, "tap close").send();

        dismissToApp();
    }

    @Override
    public boolean canNavigateBack() {
        return true;
    }

    @Override
    public void onBack() {
        // Back behaves exactly like the close button, analytics included.
        trackCloseTap();
    }

    @Override
    public boolean isFullWidth() {
        return false;
    }

    public void dismissToApp() {
        pluginContext.getPreFillManager().restartApply(applyResult.getAction());
    }

    public void callSupport(final String phoneNumber) {
        // Any action other than FRAUD is labelled referred here, including a plain denial.
        final String flow = applyResult.getAction() == SypiResponse.ResponseAction.FRAUD ? "fraud" : "referred";
        String action = String.format("tap call %s", phoneNumber);
        pluginContext.getEventTracker()
                .buildLabeledEvent("apply", (flow + " customer support phone number"), action)
                .cd1cd2(ApplyManager.getStatusName(applyResult))
                .send();
        AppUtils.dialPhone(phoneNumber);
    }

    public ApplyDeniedPresenter(PlugInManager context, SypiResponse applyResult) {
        this.pluginContext = context;
        this.applyResult = applyResult;
    }

}
