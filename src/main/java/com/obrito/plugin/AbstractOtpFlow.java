/*
 * Base for OTP-driven request flows. A subclass builds the server requests, and this class runs
 * them off the UI thread, shows loading and routes each reply. Replies with a 3xx status go to
 * handleRedirect. It branches on the next-step value to an SSN or CVV step (through a biometric
 * prompt when a stored value exists), to the delivery-method screen, or records allowed sections.
 * Other statuses show an error. markBusy sets the inProgress flag and the loading spinner before
 * work starts, and markIdle clears them when a result is handled or the flow finishes; the
 * completion listener runs after every handled result, even when routing throws.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import androidx.biometric.BiometricPrompt;

import com.google.gson.JsonArray;
import com.dratara.sdk.utility.JsonTool;
import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.otp.OtpActionRequest;
import com.obrito.plugin.otp.OtpCallbacks;
import com.obrito.plugin.otp.OtpPhoneActionRequest;
import com.obrito.plugin.otp.OtpPhoneAndDeliveryMethods;
import com.obrito.plugin.utility.SypiLog;

public abstract class AbstractOtpFlow implements OtpCallbacks.OtpCallbackHandler {

    public final EligibilityService otpSettings;
    public final PlugInManager app;
    /**
     * True between markBusy and markIdle; callers read it through isBusy.
     */
    public boolean inProgress;
    /**
     * Taken from the app at construction; the default branch of handleRedirect adds allowed
     * sections or the step name to it.
     */
    public SelectionStore screenBuilder;
    public CompletionListener completionListener;

    public AbstractOtpFlow(PlugInManager app, EligibilityService otpSettings) {
        this.app = app;
        this.otpSettings = otpSettings;
        screenBuilder = app.getNotificationHelper();
    }

    @Override
    public void onCancelled() {
        // Cancelling only clears busy state and hides loading; it shows no error and does not call
        // the completion listener.
        finishRequest();
    }

    @Override
    public void onResult(ApiResponse res) {
        handleResponse(res);
    }

    @Override
    public void onDeliveryMethodsReceived(OtpPhoneAndDeliveryMethods info) {
        // Passes this flow as the handler of the new OTP screen, together with the subclass's OTP
        // type.
        app.getActiveView().navigate(
            new OtpActionRequest(this, app, info, null, getOtpType())
        );
    }

    @Override
    public void onPhoneVerificationRequired(OtpPhoneAndDeliveryMethods info, boolean codeOnly) {
        app.getActiveView().navigate(
            new OtpPhoneActionRequest(this, app, info, codeOnly, null, getOtpType())
        );
    }

    @Override
    public String getLabel() {
        return "";
    }

    public void setCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    /**
     * Runs buildRequest on a background executor and posts the reply back to the UI thread, where
     * handleResponse routes it without clearing any stored value.
     */
    public void submitInBackground() {
        markBusy();
        GpShopperSdk.execute(() -> {
            final ApiResponse result = buildRequest();
            UiThreadUtil.post(() -> handleResponse(result));
        });
    }

    /**
     * useCard picks between the stored CVV credentials (createLoginRequest) and the stored SSN
     * credentials (createAltRequest); the reply is handled with cache clearing on, so a non-3xx
     * reply drops the stored value it used.
     */
    public void sendRequest(final boolean useCard) {
        markBusy();
        GpShopperSdk.execute(() -> {

            final ApiResponse result = useCard
                ? createLoginRequest(otpSettings.getCvvUserId(), otpSettings.getCvv())
                : createAltRequest(otpSettings.getSsnUserId(), otpSettings.getSsn());

            UiThreadUtil.post(() -> handleResult(result, useCard, true));
        });
    }

    public abstract void performAction(boolean viaCard);

    public abstract ApiResponse createLoginRequest(String userId, String pin);

    public abstract ApiResponse createAltRequest(String account, String pin);

    public abstract ApiResponse buildRequest();

    public void promptBiometric(final boolean viaCard) {

        // The prompt shows only when the device can authenticate and the isBiometricEnabled
        // preference is false; otherwise the stored value for this step is cleared and
        // performAction asks the user to enter it.
        boolean showBioPrompt = BiometricPrefs.canAuthenticate(app.getAppContext()) && !BiometricPrefs.isBiometricEnabled();

        if (showBioPrompt) {
            final BiometricAuthenticator authCallback = new BiometricAuthenticator(app);
            authCallback.authenticateWithText(
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(final int i, final CharSequence err) {
                        super.onAuthenticationError(i, err);
                        // Lockout, permanent lockout or the negative button fall back to manual
                        // entry; any other error code ends the request with no fallback.
                        switch (i) {
                            case BiometricPrompt.ERROR_LOCKOUT_PERMANENT:
                            case BiometricPrompt.ERROR_LOCKOUT:
                            case BiometricPrompt.ERROR_NEGATIVE_BUTTON:
                                authCallback.cancel();
                                performAction(viaCard);
                                break;
                            default:
                                finishRequest();
                                break;
                        }
                    }

                    @Override
                    public void onAuthenticationSucceeded(final BiometricPrompt.AuthenticationResult result) {
                        super.onAuthenticationSucceeded(result);
                        // On success the stored credentials for this step are sent.
                        sendRequest(viaCard);
                    }
                },
                getBiometricSubtitle(), null, getBiometricTitle()
            );
        } else {
            otpSettings.clearStored(viaCard);
            performAction(viaCard);
        }
    }

    public void handleResult(final ApiResponse result, Boolean useCard, boolean useCache) {
        markIdle();
        try {
            // Only 3xx statuses count as progress: 302 goes to handleRedirect, while 200 or 500
            // both fall to showResponseError.
            int status = result.getStatusCodeValue();
            if (status >= 300 && status < 400) {
                handleRedirect(result);
            } else {
                // useCard is null when the call comes from handleResponse, so only replies to
                // sendRequest clear a stored value.
                if (useCard != null && useCache) {
                    otpSettings.clearStored(useCard);
                }
                showResponseError(result);
            }
        } catch (Exception err) {
            SypiLog.logStackTrace(err);
            showError("Sorry, we were unable to complete your request at this time. Please try again.");
        } finally {
            // Runs even after an exception, so the listener hears about every handled result.
            if (completionListener != null) {
                completionListener.onComplete();
            }
        }
    }

    public void handleResponse(ApiResponse result) {
        handleResult(result, null, false);
    }

    public void markBusy() {
        inProgress = true;
        app.getActiveView().showLoading();
    }

    public boolean isBusy() {
        return inProgress;
    }

    public void markIdle() {
        inProgress = false;
        app.getActiveView().hideLoading();
    }

    public void showError(final String message) {
        ErrorDialogs.showMessageDialog(message);
        app.getEventTracker()
            .buildErrorScreenView(getAnalyticsName(), message)
            .send();
    }

    public void handleRedirect(ApiResponse result) {
        // Next steps ssn and cvv choose the credential step: with a stored value the user unlocks
        // it by biometrics, otherwise performAction asks for input; false means SSN and true means
        // card.
        switch (result.getNextStep()) {
            case "ssn":
                if (otpSettings.hasStoredSsn()) {
                    promptBiometric(false);
                } else {
                    performAction(false);
                }
                break;
            case "cvv":
                if (otpSettings.hasStoredCvv()) {
                    promptBiometric(true);
                } else {
                    performAction(true);
                }
                break;
            case "delivery":
                // A null parse result shows an error; busy state was already cleared by
                // handleResult.
                OtpPhoneAndDeliveryMethods info = OtpCallbacks.parseDeliveryMethods(result);
                if (info != null) {
                    onDeliveryMethodsReceived(info);
                } else {
                    showError("Invalid OTP Response");
                }
                break;
            default:

                // Record the allowed sections from the response, or the single step name when none are listed.
                final JsonArray allowedSections= JsonTool.getJsonArray(result.getBody(), "allowed_sections");
                if (allowedSections != null) {
                    screenBuilder.addItems(allowedSections);
                } else {
                    screenBuilder.addItem(result.getNextStep());
                }

                // An error message with a non-empty code shows the service error dialog; failing
                // isValidResponse shows the reply's message or a generic one; otherwise this
                // branch does nothing more.
                if (result.getErrorMessage() != null && !TextUtils.isEmpty(result.getErrorCode())) {
                    ErrorDialogs.showServiceErrorWithTitle(result, "");
                    finishRequest();
                } else if (!isValidResponse(result)) {
                    showError(result.getMessageOrDefault(
                        "Sorry, we were unable to complete your request at this time. Please try again."
                    ));
                    finishRequest();
                }
                break;
        }
    }

    /**
     * Only clears busy state and hides loading; the completion listener is not called here.
     */
    public void finishRequest() {
        markIdle();
    }

    public void showResponseError(final ApiResponse result) {
        String message = result.getErrorMessage();
        if (TextUtils.isEmpty(message)) {
            message = "Sorry, we were unable to complete your request at this time. Please try again.";
        }
        showError(message);
    }

    public abstract OtpCallbacks.OtpFlowType getOtpType();

    /** A reply that hands over to wallet provisioning; flows without a wallet step have none. */
    public boolean isWalletProvisionError(ApiResponse response) {
        return false;
    }

    public abstract boolean isValidResponse(final ApiResponse res);

    public abstract String getAnalyticsName();

    public abstract String getBiometricTitle();

    public abstract String getBiometricSubtitle();

    public interface CompletionListener {
        void onComplete();
    }
}
