/*
 * Drives the profile step of the apply flow. It fills a form from cached state, from pre-fill
 * data, or from a blank form, and refreshes the form when new pre-fill data arrives. It registers
 * itself for apply events at construction. saveProfile reads the form back from the current view,
 * caches it and starts the apply. Close behavior depends on apply-only mode, whether the
 * interstitial was shown, and the launch source. When readOnly is set, each form created by
 * createDefaultProfile is marked read-only.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;

/**
 * View controller for profile view
 */

public class ProfileApplyPresenter implements ViewProvider, ApplyEventListener, BackHandler,
        ToolbarConfigurable {

    // VIEW STATE
    public WeakReference<ProfileApplyView> viewRef =
            new WeakReference<>(null);

    public final AnalyticsTracker analytics;
    public final PlugInManager coordinator;
    public final ApplyManager session;
    public final StyleService strings;

    // MODELS
    public FormData profile = null;
    /**
     * Takes effect only on forms created after it is set; a form that already exists keeps its
     * flags.
     */
    public boolean readOnly;

    public boolean dirty = false;

    public ProfileApplyPresenter(PlugInManager coordinator) {
        this.coordinator = coordinator;
        this.strings = coordinator.getProfileFlow();
        this.analytics = coordinator.getEventTracker();
        this.session = coordinator.getPreFillManager();
        // Registered before any view exists, so handleEvent may run while viewRef is still empty.
        coordinator.registerApplyEventListener(this);
    }

    ///////////////////////////////////////////////////////////////////////////
    // PUBLIC APIS
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public ProfileApplyView createView(Context context) {
        ProfileApplyView view = newView(context);
        ProfileApplyView oldView = viewRef.get();
        if (oldView != null) {
            oldView.setListener((ProfileApplyPresenter)null);
        }
        viewRef = new WeakReference<>(view);
        // The form is built only once; later createView calls reuse it until an event or back
        // press resets state.
        if (profile == null) {
            profile = createDefaultProfile();
        }
        view.setListener(this);
        view.configurePlccPrefill(coordinator.getProfileFlow(), session.isPlccPrefill());
        view.configureMembershipField(coordinator.getProfileFlow(), session.isFormMembershipFieldEnabled());
        view.setFormData(profile);

        analytics.buildScreenView("apply profile")
                .cd1cd2(profile.getFlowName())
                .prs("1")
                .setApplyPrefilled(ApplyManager.hasFlag(profile))
                .send();

        return view;
    }

    public ProfileApplyView newView(Context context) {
        return new ProfileApplyView(context);
    }

    @Override
    public boolean isFullWidth() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Clearing the cached state makes the next createDefaultProfile fall through to pre-fill
        // data or a blank form.
        coordinator.getPreFillManager().setCachedState(null);
        coordinator.getPreFillManager().trackBack(profile);
    }

    @Override
    public void configureToolbar(ToolbarControl toolbarControl) {
        // From the host app source the navigation icon is removed; otherwise the default icon is
        // shown only after the interstitial.
        if (SdkState.Origin.HOST_APP == SdkState.getInstance().getSource()) {
            toolbarControl.setNavigationIcon((Drawable) null);
        } else if (SdkState.getInstance().isInterstitialShown()) {
            toolbarControl.showDefaultNavigationIcon();
        }
        toolbarControl.addMenuItem("Close", R.drawable.sypi_ic_close,
                item -> {
                    session.trackClose(profile.getFlowName());
                    // Apply-only closes. After the interstitial, the host app source closes and
                    // any other source returns to the apply screen. Otherwise the apply state is
                    // reset and the flow goes back.
                    if (coordinator.isApplyOnly()) {
                        coordinator.getActiveView().close();
                    } else if (SdkState.getInstance().isInterstitialShown()) {
                        if (SdkState.getInstance().getSource() == SdkState.Origin.HOST_APP) {
                            coordinator.getActiveView().close();
                        } else {
                            coordinator.getActiveView().navigate(
                                    new NavigationEvent.ActionBuilderBase()
                                            .setDestination(FlowScreen.APPLY)
                                            .build());
                        }
                    } else {
                        session.resetApplyState();
                        coordinator.getActiveView().goBack();
                    }

                    return true;
                });
    }

    @Override
    public void handleEvent(ApplyEventListener.ApplyEvent event) {
        switch (event) {
            case NEW_APPLY_DATA:
                // Nulled first, so that when no view exists the next createView rebuilds the form
                // through createDefaultProfile.
                profile = null;
                ProfileApplyView view = viewRef.get();
                if (view == null) {
                    return;
                }
                ApplyPreFillData data = coordinator.getPreFillData();
                if (data != null) {
                    // Unlike createDefaultProfile, this path sets neither the prefilled flag, the
                    // email confirmation, nor the read-only flags.
                    profile = new FormData(data);
                    view.setFormData(profile);
                } else {
                    profile = createDefaultProfile();
                    view.setFormData(profile);
                }
                break;
            default:
                // do nothing
        }
    }

    /**
     * Uses cached state first, then pre-fill data, then an empty form. In the first two cases, the
     * email confirmation is blanked when the membership field is enabled, and otherwise copied
     * from the email unless the email is read-only.
     */
    private FormData createDefaultProfile() {
        FormData profile;
        FormData state = coordinator.getPreFillManager().getCachedState();
        if (state != null) {
            if (session.isFormMembershipFieldEnabled()) {
                state.setEmailConfirmation("");
            } else if (!state.emailReadOnly) {
                state.setEmailConfirmation(state.getEmailAddress());
            }
            applyReadOnly(state);
            return state;
        }

        ApplyPreFillData data = coordinator.getPreFillData();
        if (data != null) {
            profile = new FormData(data);
            profile.prefilled = true;
            if (session.isFormMembershipFieldEnabled()) {
                profile.setEmailConfirmation("");
            } else if (!profile.emailReadOnly) {
                profile.setEmailConfirmation(profile.getEmailAddress());
            }
            applyReadOnly(profile);
            return profile;
        }
        profile = new FormData();
        applyReadOnly(profile);
        return profile;
    }

    public void openCreditTerms() {
        String url = session.getTermsText();
        analytics.buildEvent()
                .setEventType(TrackingEvent.EventType.Event)
                .ec("apply")
                .ea("profile")
                .el("tap credit terms & conditions")
                .send();
        AppUtils.openUrl(url);
    }


    public void openPrivacyPolicy() {
        String url = strings.getConfigReader().getUrl("syncbPrivacy");
        analytics.buildEvent()
                .setEventType(TrackingEvent.EventType.Event)
                .ec("apply")
                .ea("profile")
                .el("tap privacy policy")
                .send();
        AppUtils.openUrl(url);
    }

    public void openUsageAgreement() {
        String url = strings.getConfigReader().getUrl("termsAndConditions");
        analytics.buildEvent()
                .setEventType(TrackingEvent.EventType.Event)
                .ec("apply")
                .ea("profile")
                .el("tap online usage agreement")
                .send();
        AppUtils.openUrl(url);
    }

    public void saveProfile() {
        // Needs a live view; it reads the form back from viewRef without a null check.
        profile = viewRef.get().getFormData();
        coordinator.getPreFillManager().setCachedState(profile);
        coordinator.getPreFillManager().startApply();
        analytics.buildLabeledEvent("apply", "profile continue", "tap")
                .cd1cd2(profile.getFlowName())
                .send();
    }

    public void onMobileToggled(Boolean isChecked) {
        // The label becomes "tap enable" or "tap disabled"; a null Boolean fails on unboxing.
        String label = isChecked ? "enable" : "disabled";
        analytics.buildLabeledEvent("apply", "this is a mobile phone", "tap " + label).send();
    }

    public void onHearingToggled(Boolean isChecked) {
        String label = isChecked ? "enable" : "disabled";
        analytics.buildLabeledEvent("apply", "deaf or hard of hearing","tap " + label).send();
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Only ever sets the flags to true; it never clears flags that are already set.
     */
    public final void applyReadOnly(FormData state) {
        if (readOnly) {
            state.emailReadOnly = true;
            state.fieldsReadOnly = true;
        }
    }
}
