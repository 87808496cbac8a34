/*
 * A verification step that must pass before a profile section can be edited. It sends either an
 * SSN-with-date-of-birth request or a CVV request built by the profile request factory. Either
 * result opens the edit screen chosen by sectionName. Dismissing goes to the account screen.
 */
package com.obrito.plugin;

import com.obrito.plugin.model.UserProfile;

public class ProfileViewStep
    extends VerificationPresenter {

    /**
     * Only "address", "contact information" and "annual net income" lead to a screen. Any other
     * value ends verification without navigating.
     */
    public String sectionName;
    public UserProfile profile;

    public ProfileViewStep(
            PlugInManager session,
            EligibilityService service,
            boolean silentStart,
            String section, UserProfile profile
    ) {
        super(session, service, silentStart);
        sectionName = section;
        this.profile = profile;
    }

    @Override
    public ApiResponse requestSsnVerification(boolean accountEnrolled, String ssnInput, String dobInput) {
        // accountEnrolled is ignored. The request is built from the two inputs only.
        return ApiResponse.fromRequest(ProfileRequestFactory.createSsnEligibilityRequest(ssnInput, dobInput));
    }

    @Override
    public ApiResponse requestCvvVerification(boolean accountEnrolled, String dae, String cvv) {
        return ApiResponse.fromRequest(ProfileRequestFactory.createCvvDobEligibilityRequest(dae, cvv));
    }

    @Override
    public void onSsnResult(ApiResponse response) {
        // A switch on a String throws NullPointerException when sectionName is null. The response
        // is not inspected, so reaching this callback is enough to navigate.
        switch(sectionName) {
            case "address":
                session.getActiveView()
                        .navigate(new AddressEditPlugin(session, profile));
                break;
            case "contact information":
                session.getActiveView()
                        .navigate(new ContactInfoPresenter(session, profile));
                break;
            case "annual net income":
                session.getActiveView()
                        .navigate(new AnnualIncomeStep(session, profile));
                break;
        }
    }

    @Override
    public void onCvvResult(ApiResponse response) {
        // Same mapping as onSsnResult, so both verification routes end on the same edit screen.
        switch(sectionName) {
            case "address":
                session.getActiveView()
                        .navigate(new AddressEditPlugin(session, profile));
                break;
            case "contact information":
                session.getActiveView()
                        .navigate(new ContactInfoPresenter(session, profile));
                break;
            case "annual net income":
                session.getActiveView()
                        .navigate(new AnnualIncomeStep(session, profile));
                break;
        }
    }

    @Override
    public String getDetailName() {
        return "view profile";
    }

    @Override
    public String getFlowName() {
        // Reuses the detail name, so the flow is also reported as "view profile".
        return getDetailName();
    }

    @Override
    public VerificationView.VerificationTexts buildInputOptions() {
        return VerificationView.loadTexts(session.getProfileFlow());
    }

    @Override
    public void onDismiss() {
        // Dismissing sends the user to the account screen, not back to the profile section.
        session.getActiveView().navigate(
                new NavigationEvent.Builder().destination(FlowScreen.ACCOUNT, "vn").build());
    }
}
