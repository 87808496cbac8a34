package com.obrito.plugin;

import android.content.Context;
import android.text.InputType;

import com.obrito.plugin.otp.OtpCallbacks;

import java.util.ArrayList;
import java.util.List;

/**
 * First step of the password reset: the user ID with the billing zip code (or, outside the US,
 * the date of birth), sent as password_reset_eligibility. The user ID is kept by the controller
 * for the final password update; the reply's action leads to the CVV or SSN check, the OTP
 * screens, the transferred-account screen or the new-password screen.
 */
public class ResetPasswordFirstStep extends FlowBase {

    public final ResetPasswordFlow resetController;

    public ResetPasswordFirstStep(PlugInManager context) {
        super(context);
        resetController = context.getResetPasswordFlow();
        // Step labels in display order: eligibility, verification, new password; every screen of
        // the reset shows the same list.
        StyleService strings = context.getProfileFlow();
        List steps = new ArrayList();
        steps.add(strings.getRef("resetPassword", "header", "stepEligibility").getValue());
        steps.add(strings.getRef("resetPassword", "header", "stepVerification").getValue());
        steps.add(strings.getRef("resetPassword", "header", "stepNewPassword").getValue());
        resetController.setItems(steps);
    }

    @Override
    public String getFlowName() {
        return "reset password";
    }

    @Override
    public OtpCallbacks.OtpFlowType getFlowType() {
        return OtpCallbacks.OtpFlowType.RESET_PASSWORD;
    }

    @Override
    public StepScreen createView2(Context context) {
        StepScreen screen = new LookupUserScreen(context);
        // The first field takes the user ID, not a card number.
        screen.primaryInput.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
        return screen;
    }

    @Override
    public StepScreen.StepScreenLabels buildFormConfig() {
        StyleService strings = host.getProfileFlow();
        StepScreen.StepScreenLabels config = new StepScreen.StepScreenLabels();
        config.setFieldError(strings.getRef("resetPassword", "eligibility", "fieldError").getValue());
        config.setFieldDescription(strings.getRef("resetPassword", "eligibility", "fieldDescription").getValue());
        config.setInternationalFieldError(strings.getRef("resetPassword", "eligibility", "international", "fieldError").getValue());
        config.setInternationalFieldDescription(strings.getRef("resetPassword", "eligibility", "international", "fieldDescription").getValue());
        config.setUsFieldError(strings.getRef("resetPassword", "eligibility", "us", "fieldError").getValue());
        config.setUsFieldDescription(strings.getRef("resetPassword", "eligibility", "us", "fieldDescription").getValue());
        config.setUsFieldPlaceholder(strings.getRef("resetPassword", "eligibility", "us", "fieldPlaceholder"));
        config.setUsSubtitle(strings.getRef("resetPassword", "eligibility", "us", "subTitle"));
        config.setTitle(strings.getRef("resetPassword", "eligibility", "title"));
        config.setFieldPlaceholder(strings.getRef("resetPassword", "eligibility", "fieldPlaceholder"));
        config.setContinueButton(strings.getRef("resetPassword", "eligibility", "continueButton"));
        config.setCancelButton(strings.getRef("resetPassword", "eligibility", "cancelButton"));
        config.setInternationalFieldPlaceholder(strings.getRef("resetPassword", "eligibility", "international", "fieldPlaceholder"));
        config.setInternationalRegionButton(strings.getRef("resetPassword", "eligibility", "international", "regionButton"));
        config.setScreenTitle(strings.getRef("resetPassword", "header", "screenTitle"));
        return config;
    }

    @Override
    public List getSteps() {
        return resetController.getItems();
    }

    /**
     * Receives the values already encoded by FlowBase.onSubmit; the user ID is kept for the final
     * password update.
     */
    @Override
    public SypiRequest buildRequest(String userId, String zipCode) {
        resetController.setUserId(userId);
        return PasswordResetRequests.eligibilityWithZip(userId, zipCode);
    }

    @Override
    public SypiRequest buildAccountRequest(String userId, String dateOfBirth) {
        resetController.setUserId(userId);
        return PasswordResetRequests.eligibilityWithDob(userId, dateOfBirth);
    }

    @Override
    public void openCvvVerification() {
        resetController.showCvvVerification();
    }

    @Override
    public void openSsnVerification() {
        resetController.showSsnVerification();
    }

    /**
     * "updatePassword" and "accountTransfer" go to the controller; other actions show the
     * flow's error text.
     */
    @Override
    public void handleResponse(ApiResponse response) {
        resetController.handleAction(response, getErrorMessage());
    }

    @Override
    public void onCompleted() {
        resetController.onPasswordResetSuccess();
    }
}
