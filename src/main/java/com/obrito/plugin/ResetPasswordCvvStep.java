/*
 * Sends the CVV typed on this screen as a password reset verification request through
 * GpShopperSdk.execute and passes the reply to handleResult inside UiThreadUtil.post. Error
 * replies go to the shared ResetPasswordFlow, whose handleAction picks the next screen. A
 * successful check and a dismissal both end the reset through onPasswordResetSuccess.
 */
package com.obrito.plugin;

import android.graphics.drawable.Drawable;

import com.dratara.sdk.utility.UiThreadUtil;

import java.util.List;

/**
 * CVV check step of the password reset, the card counterpart of {@link ResetPasswordSsnStep}.
 * The code goes to password_reset_verification; an "updatePassword" or "accountTransfer" reply is
 * handed to the controller, which opens the new-password or the transferred-account screen.
 */
public class ResetPasswordCvvStep extends VerificationScreenBase implements ToolbarConfigurable {

    public final ResetPasswordFlow resetFlow;

    public ResetPasswordCvvStep(PlugInManager context, ResetPasswordFlow resetFlow) {
        super(context);
        this.resetFlow = resetFlow;
    }

    @Override
    public List getOptions() {
        // The step labels come from the flow, where ResetPasswordFirstStep set them, so this
        // screen shows the same list as the other reset screens.
        return resetFlow.getItems();
    }

    @Override
    public void onComplete() {
        // The request is built from the input before execute is called, so the task sends the text
        // as it was when the user finished.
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
        // Dismissing counts as finishing: the user id is cleared and LOGIN becomes the root, as
        // after a successful check.
        onVerified();
    }

    @Override
    public boolean isFullWidth() {
        return false;
    }

    @Override
    public boolean allowsResend() {
        return true;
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
        return "reset password verify cvv";
    }

    @Override
    public void configureToolbar(ToolbarControl toolbar) {
        toolbar.setNavigationIcon((Drawable) null);
        // The title is the same resetPassword header text that the other reset screens use.
        host.getProfileFlow().getRef("resetPassword", "header", "screenTitle").applyText(toolbar.getTitleView());
    }
}
