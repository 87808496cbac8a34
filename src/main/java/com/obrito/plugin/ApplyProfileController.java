/*
 * Drives the apply profile screen. It builds or reuses the form data, binds it to a weakly held
 * ApplyProfileView, and on continue caches the form, runs the prequal init request in the
 * background and navigates to one of three result screens. The constructor registers this
 * controller for host events, so handleEvent can run before any view exists; NEW_APPLY_DATA resets
 * the form data. Every tap handler sends an analytics event from newEventBuilder, which reads
 * applyData's state code, so createView must have filled applyData first. onClose drops the cached
 * form state.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obrito.plugin.apply.prequal.networking.PrequalInitResponse;

import java.lang.ref.WeakReference;

public class ApplyProfileController implements ViewProvider, ApplyEventListener, BackHandler, ToolbarConfigurable {

    public final PlugInManager host;
    public final StyleService strings;
    public final AnalyticsTracker analytics;
    public final ApplyManager settings;
    /**
     * When true, configureToolbar removes the navigation icon; the one-argument constructor sets
     * this true and finishOnSave false.
     */
    public boolean showCloseButton;
    /**
     * Weak, so the controller does not keep a discarded view alive; get() returns null before
     * createView runs or once the view is gone.
     */
    public WeakReference viewRef = new WeakReference<>(null);
    /**
     * Survives view recreation: createView only builds it while null, and NEW_APPLY_DATA and
     * onContinueClicked replace it.
     */
    public FormData applyData = null;
    public boolean finishOnSave;

    public ApplyProfileController(PlugInManager host) {
        this(host, true, false);
    }

    public ApplyProfileController(PlugInManager host, boolean showCloseButton, boolean finishOnSave) {
        this.host = host;
        this.showCloseButton = showCloseButton;
        this.finishOnSave = finishOnSave;
        strings = host.getProfileFlow();
        analytics = host.getEventTracker();
        settings = host.getPreFillManager();
        // Registering here means events arrive from construction on, not only while a view is
        // shown.
        host.registerApplyEventListener(this);
    }

    @Override
    public ApplyProfileView createView(Context context) {
        ApplyProfileView view = createApplyView(context);

        // disconnect existing view
        ApplyProfileView oldView = (ApplyProfileView) this.viewRef.get();
        // Detaching the old view stops it from calling back into this controller after the new
        // view replaces it.
        if (oldView != null) {
            oldView.setController(null);
        }
        this.viewRef = new WeakReference<>(view);

        if(applyData == null) {
            applyData = buildApplyData();

        }

        view.setController(this);
        view.applyStyles(host.getProfileFlow(), true);
        view.applyStylesPrefilled(host.getProfileFlow(), settings.isFormMembershipFieldEnabled());
        view.setFormData(applyData);

        // The screen view carries the state code and whether ApplyManager.hasFlag reports the data
        // as prefilled.
        analytics.buildScreenView("apply profile")
                .cd1cd2(applyData.getStateCode())
                .prs("1")
                .setApplyPrefilled(ApplyManager.hasFlag(applyData))
                .send();

        return view;
    }

    /**
     * Picks the first available source: the prefill manager's cached state, else a FormData built
     * from host prefill data and marked fromPrefill, else an empty FormData. Every result is
     * locked and complete, and the first two also have their state code overwritten with beltCode.
     */
    private FormData buildApplyData() {
        FormData data = host.getPreFillManager().getCachedState();
        String beltCode = "";

        if (data != null) {
            data.locked = true;
            data.complete = true;
            data.setStateCode(beltCode);
        } else {
            ApplyPreFillData formData = host.getPreFillData();

            if (formData != null) {
                data = new FormData(formData);
                data.fromPrefill = true;
                data.locked = true;
                data.complete = true;
                data.setStateCode(beltCode);
            } else {
                data = new FormData();
                data.locked = true;
                data.complete = true;
            }
        }

        return data;
    }

    public ApplyProfileView createApplyView(Context context) {
        return new ApplyProfileView(context);
    }

    public void onContinueClicked() {
        // The view's current contents become applyData and are cached before the request, so a
        // later buildApplyData can reuse what the user entered.
        applyData = ((ApplyProfileView) this.viewRef.get()).getFormData();
        host.getPreFillManager().setCachedState(applyData);
        host.getActiveView().showLoading();
        host.runInBackground(() -> {
            // Runs inside runInBackground; the loading shown above is hidden only after one of the
            // three navigations.
            PrequalInitResponse response = new PrequalInitService(host).fetchPrequalInit(applyData);
            if (response.isApiCallSuccessful()) {
                PrequalApprovalPresenter presenter = new PrequalApprovalPresenter(host, response);
                host.getActiveView().navigate(presenter);
            } else {
                // A failed call in the no-prequal-offer case goes to PrequalControl with the
                // response key code, where a null key code becomes an empty string. Any other
                // failure goes to the failure screen.
                if (response.isNoPreQualOfferCase()) {
                    String keyCode = response.getKey_code() == null ? "" : response.getKey_code();
                    host.getActiveView().navigate(new PrequalControl(host, keyCode));
                } else {
                    host.getActiveView().navigate(new PrequalOfferFailureController(host));
                }
            }
            host.getActiveView().hideLoading();
        });
        // Sent right after the background work is scheduled, without waiting for the prequal
        // result.
        newEventBuilder()
                .ea("profile continue")
                .el("tap").send();
    }

    public void onTermsClicked() {
        // The terms link comes from the prefill manager, while the privacy, usage agreement and
        // consent links below are read from config keys of the style service.
        String url = settings.getTermsText();
        newEventBuilder()
                .el("tap credit terms & conditions")
                .send();
        AppUtils.openUrl(url);
    }

    public void onPrivacyClicked() {
        String url = strings.getConfigReader().getString("syncbPrivacy");
        newEventBuilder()
                .el("tap privacy policy")
                .send();
        AppUtils.openUrl(url);
    }

    public void onUsageAgreementClicked() {
        String url = strings.getConfigReader().getString("termsAndConditions");
        newEventBuilder()
                .el("tap online usage agreement")
                .send();
        AppUtils.openUrl(url);
    }

    public void onElectronicConsentClicked() {
        String url = strings.getConfigReader().getString("electronicConsent");
        newEventBuilder()
                .el("tap consent to electronic communications")
                .send();
        AppUtils.openUrl(url);
    }

    /**
     * Shared base for this screen's events: category apply, action profile and the applyData state
     * code. Callers add a label and may set the action again.
     */
    public TrackingEvent newEventBuilder() {
        return analytics.buildEvent()
                .setEventType(TrackingEvent.EventType.Event)
                .ec("apply")
                .ea("profile")
                .cd1cd2(applyData.getStateCode());
    }

    /**
     * The ternary unboxes digital, so it must not be null; true gives tap electronic and false
     * gives tap paper.
     */
    public void onStatementPreferenceChanged(Boolean digital) {
        String label = digital? "tap electronic" : "tap paper";
        newEventBuilder()
                .ea("select statement preference")
                .el(label)
                .ec("apply")
                .cd1("prequal opt out")
                .cd2("prequal opt out")
                .send();
    }

    @Override
    public void handleEvent(ApplyEvent event) {
        switch(event) {
            // The old data is dropped first. With no view, it stays null and the next createView
            // rebuilds it. With a view but no prefill data, it is read back from the view, which
            // keeps showing its old data.
            case NEW_APPLY_DATA:
                applyData = null;
                ApplyProfileView view = (ApplyProfileView)viewRef.get();
                if(view == null){
                    return;
                }
                ApplyPreFillData formData = host.getPreFillData();

                if (formData != null) {
                    applyData = new FormData(formData);
                    view.setFormData(applyData);
                } else {
                    applyData = view.getFormData();
                }
                break;
        }
    }

    @Override
    public void configureToolbar(ToolbarControl toolbarControl){
        if(this.showCloseButton) {
            toolbarControl.setNavigationIcon((Drawable) null); // removes back
        }
        // Every menu item tap is treated as close: the item id is ignored, the close event is sent
        // and the view goes back. Returning true marks the tap as handled.
        toolbarControl.setMenuItemListener(menuItemId -> {
            analytics
                    .buildLabeledEvent("apply",
                            "apply navigation",
                            "tap close")
                    .cd1cd2("prequal opt out")
                    .send();
            host.getActiveView().goBack();
            return true;
        });
    }

    @Override
    public boolean isFullWidth() {
        return true;
    }

    public void onHearingToggled(Boolean isChecked) {
        String label = isChecked? "enable" : "disabled";
        newEventBuilder()
                .ea("deaf or hard of hearing")
                .el("tap "+label)
                .send();
    }

    public void onMobilePhoneToggled(Boolean isChecked) {
        String label = isChecked? "enable" : "disabled";
        newEventBuilder()
                .ea("this is a mobile phone")
                .el("tap "+label)
                .send();
    }

    @Override
    public void onClose() {
        // Clearing the cached state first means a later buildApplyData cannot pick it up, while
        // trackBack still receives the form data held here.
        host.getPreFillManager().setCachedState(null);

        host.getPreFillManager().trackBack(applyData);


        if (finishOnSave) {
            host.getActiveView().goBack();
        }
    }
}
