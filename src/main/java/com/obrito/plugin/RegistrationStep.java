package com.obrito.plugin;

import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.utility.SypiLog;

import java.util.List;

/**
 * SSN check step of user registration, reached when the eligibility reply asks for "ssn". The
 * last four SSN digits go to user_registration_verification; a reply with action
 * "registration_create" opens the profile form, a dismissed contact dialog returns to login.
 */
public class RegistrationStep extends VerificationScreenBase {

    public final RegistrationController registrar;

    public RegistrationStep(PlugInManager plugIn) {
        super(plugIn);
        registrar = plugIn.getRegistrationController();
    }

    @Override
    public List getOptions() {
        return registrar.getItems();
    }

    /**
     * Sends the entered digits off the UI thread and handles the reply on it.
     */
    @Override
    public void onComplete() {
        final String input = getInputText();
        GpShopperSdk.execute(() -> {
            try {
                final ApiResponse response = ApiResponse.fromRequest(
                        RegistrationRequests.buildVerificationRequest(input));
                UiThreadUtil.post(() -> handleResult(response));
            } catch (Exception ex) {
                SypiLog.logStackTrace(ex);
                UiThreadUtil.post(() -> ErrorDialogs.showGenericError(host.getEventTracker(), getAnalyticsScreen()));
            }
        });
    }

    @Override
    public boolean isFullWidth() {
        return false;
    }

    @Override
    public boolean allowsResend() {
        return false;
    }

    @Override
    public String getAnalyticsScreen() {
        return "register verify ssn";
    }

    @Override
    public String getNavigationName() {
        return "register";
    }

    @Override
    public String getScreenName() {
        return "userRegistration";
    }

    @Override
    public void onVerified() {
        registrar.openLoginScreen();
    }

    @Override
    public void onDismiss() {
        onVerified();
    }

    /**
     * "registration_create" continues to the profile form; any other reply is the generic error.
     */
    @Override
    public void handleError(ApiResponse response) {
        if ("registration_create".equals(response.getAction())) {
            registrar.createProfileDefault();
            return;
        }
        ErrorDialogs.showGenericError(host.getEventTracker(), getAnalyticsScreen());
    }
}
