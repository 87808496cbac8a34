/*
 * Runs the eligibility step of the apply flow that starts from one typed entry. A background check
 * asks the eligibility service for user info, and the result decides the next screen. If info
 * comes back and prefill data exists, first and last names are compared. A match merges both into
 * a verified form and shows the prefill step, and a mismatch replaces the screen with the profile
 * apply form. A null request, a null parse result or any thrown error falls back to manual entry
 * with an error message. The flow name, "payfone" or "quickscreen", labels analytics and goes to
 * the next presenter.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.obrito.plugin.utility.SypiLog;

import java.lang.ref.WeakReference;

public class PayfoneEligibilityPresenter2
        implements ViewProvider, ToolbarConfigurable {

    public final PlugInManager host;
    /**
     * True exactly when the constructor was given prefill data. flowName follows the same choice.
     */
    public final boolean quickScreen;
    public final AnalyticsTracker analytics;
    public final PayfoneAuthHelper service;
    public final StyleService strings;
    /**
     * Held weakly so a discarded view can be collected. createView swaps it on each call.
     */
    public WeakReference viewRef = new WeakReference<>(null);
    public final String flowName;

    public PayfoneEligibilityPresenter2(PlugInManager host) {
        this(host, null);
    }

    public PayfoneEligibilityPresenter2(PlugInManager host, ApplyPreFillData preFillData) {
        this.host = host;
        analytics = host.getEventTracker();
        service = host.getUiController();
        strings = host.getProfileFlow();
        // The prefill argument only selects the flow and is not stored. Later checks read
        // host.getPreFillData() instead.
        if (preFillData == null) {
            flowName = "payfone";
            quickScreen = false;
        } else {
            flowName = "quickscreen";
            quickScreen = true;
        }
    }

    public PayfoneEligibilityView createEligibilityView(Context context) {
        return new PayfoneEligibilityView(context);
    }

    @Override
    public PayfoneEligibilityView createView(Context context) {
        PayfoneEligibilityView view = createEligibilityView(context);
        PayfoneEligibilityView oldView = (PayfoneEligibilityView) viewRef.get();
        if (oldView != null) {
            // Detaches the previous view so it no longer calls back into this presenter.
            oldView.setPresenter((PayfoneEligibilityPresenter2) null);
        }
        view.setPresenter(this);
        view.bindContent(strings);
        viewRef = new WeakReference<>(view);

        analytics.buildScreenView("apply payfone eligibility")
                .cd1cd2(flowName)
                .prs("1")
                .setApplyPrefilled(host.getPreFillData() != null)
                .send();
        return view;
    }

    @Override
    public void configureToolbar(ToolbarControl toolbar) {
        SdkState.Origin source = SdkState.getInstance().getSource();
        // When the SDK was opened from the host app, the navigation icon is removed, leaving Close
        // as the only exit.
        if (SdkState.Origin.HOST_APP == source) {
            toolbar.setNavigationIcon((Drawable) null);
        }
        toolbar.addMenuItem("Close", R.drawable.sypi_ic_close, item -> {
            ApplyManager preFill = host.getPreFillManager();
            preFill.trackClose(flowName);
            preFill.resetApplyState();
            // Both branches close the active view.
            if (host.isApplyOnly()) {
                host.getActiveView().close();
            } else {
                host.getActiveView().close();
            }
            return true;
        });
    }

    @Override
    public boolean isFullWidth() {
        return false;
    }

    public void onContinueTapped(String entry) {
        // A null or empty entry does nothing: no loading message and no analytics event.
        if (TextUtils.isEmpty(entry)) {
            return;
        }
        host.getActiveView().showLoadingMessage("");

        // checkEligibility executes the request directly, so it runs in the background. The
        // loading message shown above keeps the screen busy until a result path hides it.
        host.runInBackground(() -> checkEligibility(entry));
        analytics.buildLabeledEvent("apply", "payfone eligibility", "tap continue").send();
    }

    private void showManualEntry() {
        // The "no match" event is sent only when host prefill data exists.
        if (host.getPreFillData() != null) {
            analytics.buildEvent()
                    .setEventType(TrackingEvent.EventType.Event)
                    .ec("apply")
                    .ea("payfone sdp data matching")
                    .setApplyPrefilled(true)
                    .el("no match")
                    .send();
        }

        host.getActiveView().hideLoading();
        String snackbarMessage = strings.getRef("apply", "payfone", "eligibility", "invalidInputError")
                .getValue();

        ProfileApplyPresenter destination = new ProfileApplyPresenter(host);
        // Launches from the host app navigate without naming a screen. Other launches target
        // FlowScreen.APPLY.
        if (SdkState.Origin.HOST_APP == SdkState.getInstance().getSource()) {
            host.getActiveView().navigate(destination);
        } else {
            host.getActiveView().navigate(FlowScreen.APPLY, destination);
        }

        host.getActiveView().showMessage(1, snackbarMessage);
    }

    private void checkEligibility(String entry) {
        service.checkEligibility();
        BaseApiRequest request =
                service.buildLastFourSsnRequest(entry);
        // A null request means nothing can be sent, so manual entry follows at once.
        if (request == null) {
            showManualEntry();
            return;
        }
        try {
            JsonObject userInfo = request.execute();
            FormData entries = service.parseUserInfo(userInfo);
            ApplyPreFillData preFill = host.getPreFillData();
            if (entries != null && preFill != null) {
                // Names are trimmed and compared ignoring case, so " Ana " matches "ANA". A null
                // name on either side throws, and the catch below then leads to manual entry.
                String userFirst = entries.getFirstName().trim();
                String userLast = entries.getLastName().trim();
                String fillFirst = preFill.getFirstName().trim();
                String fillLast = preFill.getLastName().trim();
                if (userFirst.equalsIgnoreCase(fillFirst)
                        && userLast.equalsIgnoreCase(fillLast)) {
                    // Starts from a copy of the prefill data, merges the parsed entries into it,
                    // and marks the result as a mobile phone and verified.
                    FormData combined = new FormData(preFill);
                    combined.mergeFrom(entries);
                    combined.setIsMobilePhone(true);
                    combined.payfoneVerified = true;

                    analytics.buildEvent()
                            .setEventType(TrackingEvent.EventType.Event)
                            .ec("apply")
                            .ea("payfone sdp data matching")
                            .setApplyPrefilled(true)
                            .el("match")
                            .send();
                    showPrefillStep(combined);
                    return;
                }
                analytics.buildEvent()
                        .setEventType(TrackingEvent.EventType.Event)
                        .ec("apply")
                        .ea("payfone sdp data matching")
                        .setApplyPrefilled(false)
                        .el("no match")
                        .send();
                // A mismatch replaces the eligibility screen with a fresh apply form without the
                // error message that manual entry shows.
                host.getActiveView().replace(FlowScreen.APPLY, new ProfileApplyPresenter(host));
                host.getActiveView().hideLoading();
                return;
            } else if (entries != null) {
                showPrefillStep(entries);
                return;
            }
        } catch (Throwable e) {
            SypiLog.logStackTrace(e);
        }

        // Also reached when the service parsed no entries.
        showManualEntry();
    }

    public void onCreditTermsTapped() {
        String url = host.getPreFillManager().getTermsText();
        analytics.buildEvent()
                .setEventType(TrackingEvent.EventType.Event)
                .ec("apply")
                .ea("payfone eligibility")
                .el("tap credit terms & conditions")
                .send();
        AppUtils.openUrl(url);
    }

    public void onUsageAgreementTapped() {
        analytics.buildLabeledEvent("apply", "payfone eligibility", "tap online usage agreement").send();
        AppUtils.openUrl(strings.getConfigReader().getUrl("internetPrivacyPolicy"));
    }

    public void onPrivacyPolicyTapped() {
        String url = strings.getConfigReader().getUrl("syncbPrivacy");
        analytics.buildEvent()
                .setEventType(TrackingEvent.EventType.Event)
                .ec("apply")
                .ea("payfone eligibility")
                .el("tap privacy policy")
                .send();
        AppUtils.openUrl(url);
    }

    public void onFillManuallyTapped() {
        // The prefill is sent before navigating, and the manual-entry form opens read-only.
        service.sendPrefill();
        // go to manual entry
        ProfileApplyPresenter newDestination = new ProfileApplyPresenter(host);
        newDestination.setReadOnly(true);
        if (SdkState.Origin.HOST_APP == SdkState.getInstance().getSource()) {
            host.getActiveView().navigate(newDestination);
        } else {
            host.getActiveView().navigate(FlowScreen.APPLY, newDestination);
        }

        analytics.buildLabeledEvent("apply", "payfone eligibility", "tap fill manually")
                .send();
    }

    public final void showPrefillStep(FormData data) {
        // The next presenter gets the same flowName. The screen is replaced on the apply screen as
        // in the mismatch path, and then the loading shown by onContinueTapped is hidden.
        PayfoneEligibilityPresenter newDestination = new PayfoneEligibilityPresenter(host, flowName);
        newDestination.loadData(data);
        host.getActiveView().replace(FlowScreen.APPLY,
                    newDestination);
        host.getActiveView().hideLoading();
    }
}
