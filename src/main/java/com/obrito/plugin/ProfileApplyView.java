package com.obrito.plugin;

import android.content.Context;

/**
 * The applicant's profile form of the apply flow (ProfileApplyPresenter): the same form as
 * ApplyProfileView, without the statement choice (asked later, in the apply options), and with
 * the note shown for a store card QuickScreen pre-fill.
 */
public class ProfileApplyView extends ApplyProfileView {

    public ProfileApplyPresenter listener;

    public ProfileApplyView(Context context) {
        super(context);
    }

    public void setListener(ProfileApplyPresenter listener) {
        this.listener = listener;
    }

    /**
     * Styles the form; with a store card (PLCC) pre-fill the offer's note is shown above it.
     */
    public void configurePlccPrefill(StyleService styles, boolean plccPrefill) {
        applyStyles(styles, false);
        if (plccPrefill) {
            styles.getRef("apply", "profile", "plccPrefillMessage").applyBaseStyle(messageText);
            messageText.setVisibility(VISIBLE);
        } else {
            messageText.setVisibility(GONE);
        }
    }

    public void configureMembershipField(StyleService styles, boolean enabled) {
        applyStylesPrefilled(styles, enabled);
    }

    @Override
    protected void onContinue() {
        if (listener != null) listener.saveProfile();
    }

    @Override
    protected void onTermsClicked() {
        if (listener != null) listener.openCreditTerms();
    }

    @Override
    protected void onPrivacyClicked() {
        if (listener != null) listener.openPrivacyPolicy();
    }

    @Override
    protected void onUsageClicked() {
        if (listener != null) listener.openUsageAgreement();
    }

    @Override
    protected void onMobileToggled(boolean checked) {
        if (listener != null) listener.onMobileToggled(checked);
    }

    @Override
    protected void onHearingToggled(boolean checked) {
        if (listener != null) listener.onHearingToggled(checked);
    }

    @Override
    protected void onConsentClicked() {
    }

    @Override
    protected void onStatementChanged(boolean electronic) {
    }
}
