/*
 * Registration variant of the lookup flow. It marks the OTP flow as REGISTRATION, shows a
 * LookupUserScreen and builds eligibility requests from the encoded values that FlowBase.onSubmit
 * passes in. The constructor stores three step labels on the registration controller, and getSteps
 * reads them back for the screen and the OTP requests. Completion always opens the login screen,
 * and only a registration_create response leads to profile creation.
 */
package com.obrito.plugin;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.obrito.plugin.otp.OtpCallbacks;

import java.util.ArrayList;
import java.util.List;

public class RegistrationFlow extends FlowBase {
    public final RegistrationController registrationSteps;

    @Override
    public OtpCallbacks.OtpFlowType getFlowType() {
        return OtpCallbacks.OtpFlowType.REGISTRATION;
    }

    public RegistrationFlow(PlugInManager context) {
        super(context);
        registrationSteps = context.getRegistrationController();

        // The order is eligibility, verification, register; getSteps later returns this list from
        // the controller.
        List steps = new ArrayList();
        StyleService strings = context.getProfileFlow();
        steps.add(strings.getRef("userRegistration", "header", "stepEligibility").getValue());
        steps.add(strings.getRef("userRegistration", "header", "stepVerification").getValue());
        steps.add(strings.getRef("userRegistration", "header", "stepRegister").getValue());
        registrationSteps.setItems(steps);
    }

    @Override
    public String getFlowName() {
        return "register";
    }

    @Override
    public StepScreen createView2(Context context) {
        return new LookupUserScreen(context);
    }

    /**
     * Rebuilt on every call, so createView, configureToolbar, getErrorMessage and the country
     * toggle each read the current strings. All keys sit under userRegistration.eligibility, with
     * us and international variants.
     */
    @Override
    public StepScreen.StepScreenLabels buildFormConfig() {
        StyleService strings = host.getProfileFlow();
        StepScreen.StepScreenLabels config = new StepScreen.StepScreenLabels();
        config.setFieldError(strings.getRef("userRegistration", "eligibility", "fieldError").getValue());
        config.setFieldDescription(strings.getRef("userRegistration", "eligibility", "fieldDescription").getValue());
        config.setInternationalFieldError(strings.getRef("userRegistration", "eligibility", "international", "fieldError").getValue());
        config.setInternationalFieldDescription(strings.getRef("userRegistration", "eligibility", "international", "fieldDescription").getValue());
        config.setUsFieldError(strings.getRef("userRegistration", "eligibility", "us", "fieldError").getValue());
        config.setUsFieldDescription(strings.getRef("userRegistration", "eligibility", "us", "fieldDescription").getValue());
        config.setTitle(strings.getRef("userRegistration", "eligibility", "title"));
        config.setFieldPlaceholder(strings.getRef("userRegistration", "eligibility", "fieldPlaceholder"));
        config.setContinueButton(strings.getRef("userRegistration", "eligibility", "continueButton"));
        config.setCancelButton(strings.getRef("userRegistration", "eligibility", "cancelButton"));
        config.setUsFieldPlaceholder(strings.getRef("userRegistration", "eligibility", "us", "fieldPlaceholder"));
        config.setInternationalFieldPlaceholder(strings.getRef("userRegistration", "eligibility", "international", "fieldPlaceholder"));
        config.setInternationalSubtitle(strings.getRef("userRegistration", "eligibility", "international", "subTitle"));
        config.setInternationalRegionButton(strings.getRef("userRegistration", "eligibility", "international", "regionButton"));
        config.setUsSubtitle(strings.getRef("userRegistration", "eligibility", "us", "subTitle"));
        config.setUsRegionButton(strings.getRef("userRegistration", "eligibility", "us", "regionButton"));
        config.setScreenTitle(strings.getRef("userRegistration", "header", "screenTitle"));
        // getFlag is given false as the default for registrationRegion.
        config.setRegistrationRegion(strings.getConfigReader().getFlag("registrationRegion", false));

        // The card number pattern and length limit come from the validation.cardNumber config.
        config.setCardNumberRegex(strings.getConfigReader().getPattern("validation", "cardNumber", "regex"));
        config.setCardNumberMaxLength(strings.getConfigReader().getMaxCharacters("validation", "cardNumber", "maxCharacters"));

        return config;
    }

    @Override
    public List getSteps() {
        return registrationSteps.getItems();
    }

    @Override
    public void onCompleted() {
        registrationSteps.openLoginScreen();
    }

    @Override
    public SypiRequest buildRequest(String phone, String zip) {
        // Receives the encoded primary and secondary values for domestic input.
        return RegistrationRequests.buildEligibilityWithZip(phone, zip);
    }

    @Override
    public SypiRequest buildAccountRequest(String account, String statement) {
        // Receives the encoded primary and third values when the input is international.
        return RegistrationRequests.buildDobEligibilityRequest(account, statement);
    }

    @Override
    public void openCvvVerification() {
        // CVV and SSN verification each open their own step screen on LOGIN and log a screen view
        // with prs 2.
        UserRegistrationStep screen = new UserRegistrationStep(super.host);
        host.getActiveView().navigate(FlowScreen.LOGIN, screen);
        host.getEventTracker().buildScreenView("register verify cvv").prs("2").send();
    }

    @Override
    public void openSsnVerification() {
        RegistrationStep regiscreen = new RegistrationStep(super.host);
        host.getActiveView().navigate(FlowScreen.LOGIN, regiscreen);
        host.getEventTracker().buildScreenView("register verify ssn").prs("2").send();
    }

    @Override
    public void handleResponse(ApiResponse response) {
        // Reached for registration_create, accountTransfer and updatePassword, and for login when
        // there is no service phone. Every action except registration_create shows the generic
        // error, and getAction must not be null here.
        if(response.getAction().equals("registration_create")) {
            registrationSteps.createProfileDefault();
        } else {
            ErrorDialogs.showGenericError(host.getEventTracker(), getFlowName());
        }
    }

    @Override
    public void onNavigationResult(String actionName, boolean goBack) {
        // When goBack is true, the base cancel path runs. When it is false, the cancel is logged
        // and actionName is shown as a dialog message instead of ending the flow at once.
        if(goBack) {
            super.onNavigationResult(actionName, true);
        } else {
            logCancelNavigation();
            showErrorDialog(actionName);
        }
    }

    private void showErrorDialog(String errorMsg) {
        // The dialog is cancelable: OK ends the flow through onCompleted, while Cancel only closes
        // the dialog and leaves the user in this flow.
        ErrorDialogs.showDialog((context) -> new AlertDialog.Builder(context)
                .setCancelable(true)
                .setMessage(errorMsg)
                .setPositiveButton(R.string.sypi_ok, (dialog, which) -> RegistrationFlow.this.onCompleted())
                .setNegativeButton(R.string.sypi_cancel, (dialog, which) -> dialog.dismiss())
                .create());
    }
}
