/*
 * Drives the screen shown after an application is approved. createView builds an
 * ApplyApprovalView, binds it to the approval state and makes this presenter its listener; only
 * the first call records the approval screen event and posts the pricing data through the
 * RbpTracker, while later calls detach the previous view. The tap handlers each send a tracking
 * event, then open a URL, navigate, dial or end the flow, which either closes the active view or
 * restarts the apply process depending on the kind of state held.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.obrito.plugin.model.SypiBanner;

import java.lang.ref.WeakReference;

public class ApprovedPresenter implements ViewProvider, ToolbarConfigurable, ToolbarAware {

    public final PlugInManager host;
    public final SypiResponse applyState;
    public final String flowId;
    public final RbpTracker helper;

    /**
     * Starts empty, so the first createView counts as the first display; the view is held weakly,
     * so if the previous view has been collected get() returns null and the first-display path
     * runs again.
     */
    public WeakReference<ApplyApprovalView> currentView = new WeakReference<>(null);

    public ApprovedPresenter(PlugInManager host, SypiResponse applyState, String flowId) {
        this(host, applyState, flowId, new RbpTracker(host));
    }

    public ApprovedPresenter(PlugInManager host, SypiResponse applyState, String flowId,
                             RbpTracker helper) {
        this.host = host;
        this.applyState = applyState;
        this.flowId = flowId;
        this.helper = helper;
    }

    @Override
    public ApplyApprovalView createView(Context context) {
        // View creation goes through createView7, so a subclass can substitute the view without
        // changing the binding below.
        ApplyApprovalView view = createView7(context);

        // swap the view to the current view field
        ApplyApprovalView oldView = currentView.get();
        if (oldView != null) {
            // Detaches the replaced view so its later callbacks no longer reach this presenter.
            oldView.setListener(null);
        } else {
            // if we haven't tracked this approval before, do it now
            trackApproved();
            // Only reached when no earlier view is held: the screen view is tracked first, then
            // the same state is posted through the RbpTracker.
            helper.postRbpData(applyState);
        }
        currentView = new WeakReference<>(view);

        // setup listeners, bind data, update ui
        view.setListener(this);
        view.bindApproval(host.getProfileFlow(), applyState);
        // The button gets the pre-fill manager's continue flag and the result of
        // isExpediteAllowed, both read again on every view creation.
        view.bindAgreementButton(host.getProfileFlow(), host.getPreFillManager().isApprovedContinueEnabled(), isExpediteAllowed());

        SypiBanner banner = host.getPreFillManager().getBanner();
        if(banner != null) {
            view.setCardImage(banner.getImageUrl());
        }

        return view;
    }

    public ApplyApprovalView createView7(Context context) {
        return new ApplyApprovalView(context);
    }

    private void trackApproved() {
        // track approved card
        String card = "apply approved";
        // A first-purchase discount takes precedence over a temp pass: with both set the name is
        // "apply approved with temp pass and fpd", with only a temp pass "apply approved with temp
        // pass".
        if (applyState.getFirstPurchaseDiscount() != null) {
            card += " with temp pass and fpd";
        }
        else if (applyState.getTempPass() != null) {
            card += " with temp pass";
        }

        // Integer division drops the remainder, e.g. "250075" gives 2500; an empty or null string
        // gives 0, and a non-numeric string makes parseInt throw NumberFormatException out of
        // createView.
        int crlInt = TextUtils.isEmpty(applyState.getCreditLine()) ? 0 : Integer.parseInt(applyState.getCreditLine()) / 100;

        host.getEventTracker()
                .buildScreenView(card)
                .cd1cd2(ApplyManager.getStatusName(applyState))
                .crl(crlInt)
                .prs("4")
                .setApplyPrefilled(ApplyManager.hasDecisionResult(applyState))
                .send();
    }

    // ui event methods

    public void viewAgreement() {
        // The URL is the host's localized string keyed by the getDcMmcCode value; the tap is
        // tracked before the URL is opened.
        String url = host.getLocalizedString(applyState.getDcMmcCode());
        host.getEventTracker()
                .buildLabeledEvent("apply", "approved view agreement", "tap")
                .cd1cd2(ApplyManager.getStatusName(applyState))
                .send();

        AppUtils.openUrl(url);
    }

    public void openRbpNotice() {
        HtmlDocumentProvider provider = new HtmlDocumentProvider(host, "Risk-Based Pricing",
                applyState.getProductInfo(), true);

        host.getActiveView().navigate(FlowScreen.APPLY, provider);

        host.getEventTracker()
                .buildLabeledEvent("apply", "approved important rbp notice", "tap")
                .cd1cd2(ApplyManager.getStatusName(applyState))
                .send();
    }

    public void callSupport(String phoneNumber) {
        AppUtils.dialPhone(phoneNumber);

        // For phoneNumber "5551234" the label is "tap call 5551234".
        String elaText = String.format("tap call %s", phoneNumber);
        host.getEventTracker()
                .buildLabeledEvent("apply", "approved customer support phone number", elaText)
                .cd1cd2(ApplyManager.getStatusName(applyState))
                .send();
    }

    @Override
    public void onAction() {
        // The toolbar action follows the same path as the continue button.
        onContinue();
    }

    @Override
    public boolean isFullWidth() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    public void onContinue() {
        String eventName = "approved";
        if (applyState.getFirstPurchaseDiscount() != null) {
            eventName += " with temp pass and fpd";
        }
        else if (applyState.getTempPass() != null) {
            eventName += " with temp pass";
        }
        // Uses the same pre-fill flag passed to bindAgreementButton in createView.
        final String ela = host.getPreFillManager().isApprovedContinueEnabled() ? "tap continue" : "tap close";

        host.getEventTracker()
                .buildLabeledEvent("apply", eventName, ela)
                .send();

        closeFlow();
    }

    public void closeFlow() {
        // An ApplyResult closes the active view. Any other state hands its decision back
        // through the pre-fill manager instead.
        if (applyState instanceof ApplyResult) {
            host.getActiveView().close();
        } else {
            host.getPreFillManager().restartApply(applyState.getAction());
        }
    }

    // expedite methods

    public boolean isExpediteAllowed() {
        final ConfigReader registration = host.getProfileFlow().getConfigReader();
        // Expedite is offered only when the config's "registration" flag (false when absent) and
        // the ExpediteRegistration feature flag are both true.
        final boolean featureEnabled = registration.isEnabled("registration", false);
        final boolean expediteEnabled = FeatureFlag.ExpediteRegistration.isEnabled(host.getProfileFlow());

        return featureEnabled && expediteEnabled;
    }

    public void registerExpedited() {
        host.getEventTracker()
                .buildLabeledEvent("apply", "register expedited", "tap")
                .send();

        // The controller is marked expedited before the flow is built and started.
        host.getRegistrationController().setExpedited(true);

        ExpeditedRegistrationFlow flow = createExpediteFlow();
        flow.startRegistration();
    }

    @Override
    public void configureToolbar(ToolbarControl toolbar) {
        // The cast selects the Drawable overload for the null argument, which removes the action
        // icon.
        toolbar.setActionIcon((Drawable) null);
    }

    public ExpeditedRegistrationFlow createExpediteFlow() {
        return new ExpeditedRegistrationFlow(host, applyState, flowId);
    }
}
