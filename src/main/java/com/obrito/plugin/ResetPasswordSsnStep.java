/*
 * Runs the SSN check step of password reset on top of VerificationScreenBase. onComplete sends the
 * entered text as a verification request on a background executor and hands the response to
 * handleResult on the UI thread. Errors go to the reset flow's handleAction with this screen's
 * analytics name. Both success and dismissal end in the flow's onPasswordResetSuccess.
 */
package com.obrito.plugin;

import android.graphics.drawable.Drawable;

import com.dratara.sdk.utility.UiThreadUtil;

import java.util.List;

public class ResetPasswordSsnStep extends VerificationScreenBase implements ToolbarConfigurable {
    public final ResetPasswordFlow resetFlow;

    public ResetPasswordSsnStep(PlugInManager context, ResetPasswordFlow resetFlow) {
        super(context);

        this.resetFlow = resetFlow;
    }

    @Override
    public List getOptions() {
        return resetFlow.getItems();
    }

    @Override
    public void onComplete() {
        // Built on the calling thread from the current input, before the background task starts.
        final SypiRequest request = PasswordResetRequests.verification(getInputText());
        GpShopperSdk.execute(() -> {
            final ApiResponse response = ApiResponse.fromRequest(request);
            UiThreadUtil.post(() -> handleResult(response));
        });
    }

    @Override
    public void handleError(ApiResponse response) {
        resetFlow.handleAction(response, getAnalyticsScreen());
    }

    @Override
    public void onVerified() {
        resetFlow.onPasswordResetSuccess();
    }

    @Override
    public void onDismiss() {
        // Dismissing counts as verified, so the flow goes on exactly as on success.
        onVerified();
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
    public String getScreenName() {
        return "resetPassword";
    }

    @Override
    public String getNavigationName() {
        return "reset password";
    }

    @Override
    public String getAnalyticsScreen() {
        return "reset password verify ssn";
    }

    @Override
    public void configureToolbar(ToolbarControl toolbar) {
        // Clears the navigation icon and takes the title from the resetPassword header text.
        toolbar.setNavigationIcon((Drawable) null);
        host.getProfileFlow().getRef("resetPassword", "header", "screenTitle").applyText(toolbar.getTitleView());
    }
}
