/*
 * Registration version of the CVV/SSN verification screen. Its options come from the
 * RegistrationController. It sends the entered text as a verification request and passes the
 * response to handleResult on the UI thread. onVerified, onDismiss and the OK button of the cancel
 * alert all end in registrar.openLoginScreen. An error response whose action is
 * "registration_create" starts default profile creation instead of the generic error.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.utility.SypiLog;

import java.util.List;

public class UserRegistrationStep extends VerificationScreenBase {

    public final RegistrationController registrar;

    public UserRegistrationStep(PlugInManager plugIn) {
        super(plugIn);
        registrar = plugIn.getRegistrationController();
    }

    @Override
    public List getOptions() {
        return registrar.getItems();
    }

    @Override
    public void onComplete() {
        // The request is built inside the runnable, so getInputText is read when the runnable
        // runs, not when onComplete is called.
        GpShopperSdk.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final ApiResponse response = ApiResponse.fromRequest(RegistrationRequests.buildVerificationRequest(getInputText()));
                    UiThreadUtil.post(new Runnable() {
                        @Override
                        public void run() {
                            handleResult(response);
                        }
                    });
                } catch (Exception ex) {
                    // If building or sending throws, the generic error is shown from inside this
                    // runnable and handleResult is never called.
                    SypiLog.logStackTrace(ex);
                    ErrorDialogs.showGenericError(host.getEventTracker(), getAnalyticsScreen());
                }
            }
        });
    }

    @Override
    public boolean isFullWidth() {
        return false;
    }

    @Override
    public CvvSsnVerifyView createVerifyView(Context context) {
        return new RegistrationVerifyView(context);
    }

    @Override
    public String getAnalyticsScreen() {
        return "register verify cvv";
    }

    @Override
    public String getNavigationName() {
        return "register";
    }

    @Override
    public boolean allowsResend() {
        return true;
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

    @Override
    public void handleError(ApiResponse response) {
        // Only the exact "registration_create" action redirects. Every other error gets the
        // generic dialog, labelled with this screen's analytics name.
        if (response.getAction().equals("registration_create")) {
            registrar.createProfileDefault();
            return;
        }
        ErrorDialogs.showGenericError(host.getEventTracker(), getAnalyticsScreen());
    }

    @Override
    public void onCancelAlertRequested(String message) {
        showErrorDialog(message);
    }

    public final void showErrorDialog(final String message) {
        ErrorDialogs.showDialog(new EventBusHelper.DialogFactory() {
            @Override
            public Dialog createDialog(Context ctx) {
                return new AlertDialog.Builder(ctx)
                        .setCancelable(true)
                        .setMessage(message)
                        .setPositiveButton(R.string.sypi_ok, (dialog, which) -> {
                            onVerified();
                        })
                        .setNegativeButton(R.string.sypi_cancel, (dialog, which) -> {
                            dialog.dismiss();
                        })
                        .create();
            }
        });
    }
}
