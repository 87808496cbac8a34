/*
 * Wallet version of the CVV or SSN verification presenter. It supplies wallet texts and sends
 * either CVV plus date-of-birth or SSN plus ZIP eligibility requests. Either result moves on to
 * WalletSetupFlow. An error that carries a customer-service phone number becomes a lockout dialog
 * with Cancel and Call. An error without a phone number goes to the base handling. Dismissal, and
 * either lockout button, navigate to WalletsViewControl.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

public class WalletVerificationStep extends VerificationPresenter {

    public WalletVerificationStep(PlugInManager session, EligibilityService service, boolean usingCvv) {
        super(session, service, usingCvv);
    }

    @Override
    public String getDetailName() {
        return "wallet";
    }

    @Override
    public String getFlowName() {
        // Delegates to getDetailName, so both names are "wallet".
        return getDetailName();
    }

    @Override
    public VerificationView.VerificationTexts buildInputOptions() {
        StyleService flow = session.getProfileFlow();
        VerificationView.VerificationTexts presets = new VerificationView.VerificationTexts();
        presets.cancelButton = flow.getRef("verification", "cancelButton");
        presets.continueButton = flow.getRef("verification", "continueButton");
        presets.cvvPlaceholder = flow.getRef("verification", "cvv", "cvvPlaceholder");
        presets.dobPlaceholder = flow.getRef("verification", "cvv", "dobPlaceholder");
        presets.ssnPlaceholder = flow.getRef("verification", "ssn", "ssnPlaceholder");
        presets.zipPlaceholder = flow.getRef("verification", "ssn", "zipPlaceholder");
        presets.headerSsnZip = flow.getRef("verification", "headerSSNZIP");
        presets.headerCvvDob = flow.getRef("verification", "headerCVVDOB");
        presets.cvvDescription = flow.getRef("verification", "cvv", "cvvDescription").getValue();
        presets.ssnDescription = flow.getRef("verification", "ssn", "snnDescription").getValue();
        presets.zipDescription = flow.getRef("verification", "ssn", "zipDescription").getValue();
        presets.cvvError = flow.getRef("verification", "cvv", "cvvError").getValue();
        presets.ssnError = flow.getRef("verification", "ssn", "ssnError").getValue();
        presets.dobError = flow.getRef("verification", "cvv", "dobError").getValue();
        presets.zipError = flow.getRef("verification", "ssn", "zipError").getValue();

        return presets;
    }

    @Override
    public ApiResponse requestCvvVerification(boolean skipCode, String cvv, String dob) {
        // The response is returned directly from fromRequest, so this method does not return until
        // the request has completed.
        ApiResponse response = ApiResponse.fromRequest(WalletRequests.buildCvvEligibilityRequest(cvv, dob));
        return response;
    }

    @Override
    public ApiResponse requestSsnVerification(boolean skipCode, String ssn, String zip) {
        ApiResponse response = ApiResponse.fromRequest(WalletRequests.buildSsnEligibilityRequest(ssn, zip));
        return response;
    }

    @Override
    public void handleError(ApiResponse response) {
        // The fixed text is the default for when the response carries no message of its own.
        String message = response.getMessageOrDefault("Sorry, we were unable to complete your request at this time. Please try again.");
        String phoneString = response.getCustomerServicePhone();
        // Without a phone number there is nothing to dial, so the base class handles the error.
        if (TextUtils.isEmpty(phoneString)) {
            super.handleError(response);
            return;
        }
        // For example, if getEventName returns "wallet" and cvvMode is true, the label is "wallet
        // verify cvv".
        String event = String.format("%s verify %s", getEventName(), cvvMode ? "cvv" : "ssn");
        ErrorDialogs.showDialog(new WalletLockoutDialog(event, message, phoneString));
    }

    @Override
    public void onDismiss() {
        session.getActiveView().navigate(new WalletsViewControl(session));
    }

    @Override
    public void onCvvResult(ApiResponse response) {
        session.getActiveView().navigate(new WalletSetupFlow(session));
    }

    @Override
    public void onSsnResult(ApiResponse response) {
        session.getActiveView().navigate(new WalletSetupFlow(session));
    }

    /**
     * An inner, non-static class, so its buttons can call onDismiss on the enclosing step.
     */
    public class WalletLockoutDialog extends ErrorDialogs.LockoutDialog {

        public WalletLockoutDialog(String event, String message, String phone) {
            super(event, null, message, "Cancel", "Call", phone, null);
        }

        @Override
        public Dialog createDialog(Context ctx) {
            // Built once, so both buttons publish the same analytics key and message.
            final String[] eventData = new String[]{ analyticsKey, message };
            AlertDialog.Builder builder = new AlertDialog.Builder(PlugInManager.wrapWithTheme(ctx));
            builder.setTitle(title);
            builder.setMessage(message);
            // In order, this publishes the positive event and then the callback event, dials
            // positiveAction, and finally navigates to the wallets screen.
            builder.setPositiveButton(positiveLabel, (DialogInterface dialog, int which) -> {
                EventBusHelper.publish("lockout_dialog_positive", eventData);
                EventBusHelper.publish(callbackEvent, null);
                AppUtils.dialPhone(positiveAction);
                WalletVerificationStep.this.onDismiss();
            });
            builder.setNegativeButton(negativeLabel, (DialogInterface dialog, int which) -> {
                EventBusHelper.publish("lockout_dialog_negative", eventData);
                EventBusHelper.publish(callbackEvent, null);
                WalletVerificationStep.this.onDismiss();
            });

            Dialog dialog = builder.create();
            // Taps outside the dialog do not close it; each button ends by navigating away through
            // onDismiss.
            dialog.setCanceledOnTouchOutside(false);

            return dialog;
        }
    }
}
