/*
 * Base for step-by-step lookup flows built on a StepScreen. createView sets up the screen with the
 * subclass's labels and steps and subscribes to the event bus. onSubmit encodes the entered
 * values, builds the domestic or international request and runs it in an execute task, and each
 * result comes back on the UI thread to onServiceFailure. Responses with status 300 to 399 are
 * routed by their action to CVV, SSN, OTP delivery, lockout or the subclass, and other codes show
 * a service error. Back, cancel and lockout dismissal all end in the subclass's onCompleted.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.otp.OtpActionRequest;
import com.obrito.plugin.otp.OtpCallbacks;
import com.obrito.plugin.otp.OtpPhoneActionRequest;
import com.obrito.plugin.otp.OtpPhoneAndDeliveryMethods;
import com.obrito.plugin.utility.SypiLog;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class FlowBase implements ViewProvider,
        StepScreen.Listener,
        OtpCallbacks.OtpCallbackHandler,
        EventBusHelper.EventSubscriber,
        ToolbarConfigurable {

    /**
     * Weak, so the flow does not keep a discarded screen alive; onAddressCountryChanged reads it
     * and expects the screen set by createView.
     */
    public WeakReference viewRef = new WeakReference<>(null);

    public PlugInManager host;

    public abstract SypiRequest buildRequest(String value, String dateOfBirth);
    public abstract SypiRequest buildAccountRequest(String accountId, String expirationDate);
    public abstract void handleResponse(ApiResponse response);
    public abstract StepScreen.StepScreenLabels buildFormConfig();
    public abstract List getSteps();
    public abstract OtpCallbacks.OtpFlowType getFlowType();
    public abstract String getFlowName();

    public abstract void openCvvVerification();
    public abstract void openSsnVerification();

    public FlowBase(PlugInManager context) {
        this.host = context;
    }

    public boolean isFullWidth() {
        return false;
    }

    /** Whether the subclass takes this 3xx response itself, whatever its action; none by default. */
    public boolean isHandledByFlow(ApiResponse response) {
        return false;
    }

    /**
     * Analytics needs this prefix many places
     */
    private String getAnalyticsPrefix() {
        // With getFlowName returning register, this yields register us, which is used for error
        // screen views and the contact error.
        return getFlowName() + " us";
    }

    @Override
    public StepScreen createView(Context context) {
        StepScreen screen = createView2(context);

        // disconnect existing view
        StepScreen oldScreen = (StepScreen) this.viewRef.get();
        // Detaching the previous screen stops it from sending submits to this flow after it has
        // been replaced.
        if (oldScreen != null) {
            oldScreen.setListener(null);
        }
        this.viewRef = new WeakReference<>(screen);

        screen.setListener(this);
        screen.setup(host.getProfileFlow(), buildFormConfig(), getSteps());

        // Keeps the keyboard hidden when the screen opens, and pans the window rather than
        // resizing it when the keyboard does show.
        Window w = PlugInManager.getCurrentActivity().getWindow();
        w.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Subscribing lets onEvent receive the lockout dismiss code handed to the contact dialog.
        EventBusHelper.subscribe(this);
        return screen;
    }

    public StepScreen createView2(Context context) {
        return new StepScreen(context);
    }

    @Override
    public String getErrorMessage() {
        try {
            // Any exception while building the labels yields an empty message instead of
            // propagating.
            return buildFormConfig().getErrorLabel().getValue();
        } catch (Throwable ex) {

        }
        return "";
    }

    @Override
    public void onEvent(Object eventCode, Object[] params) {
        if (eventCode != null) {
            // This is the only event acted on. handleLockout passes this code to the contact
            // dialog, so dismissing that dialog ends the flow.
            if (eventCode.equals("eligibility_lockout_dismiss")) {
                this.onCompleted();
                return;
            }
        }
    }

    @Override
    public void configureToolbar(ToolbarControl control) {
        control.setCloseIcon((Drawable) null);
        // The toolbar title uses the same label that getErrorMessage returns.
        FormRef title = buildFormConfig().getErrorLabel();
        title.applyToolbar(control.getToolbar());
    }

    /**
     * Routes a 3xx response by its action.
     */
    private void routeError(ApiResponse response) {
        if(isHandledByFlow(response)) {
            handleResponse(response);
        } else {
            String action = response.getAction();
            // A switch on a String needs a non-null action. The delivery action turns the response
            // into delivery methods and reuses the OTP navigation, and the login action goes
            // through handleLockout.
            switch (action) {
                case "cvv":
                    openCvvVerification();
                    break;
                case "ssn":
                    openSsnVerification();
                    break;
                case "delivery":
                    this.onDeliveryMethodSelected(OtpCallbacks.toDeliveryMethods(response));
                    break;
                case "login":
                    handleLockout(response);
                    break;
                case "registration_create":
                case "accountTransfer":
                case "updatePassword":
                    handleResponse(response);
                    break;
                default:
                    String message = response.getMessageOrDefault("Sorry, we were unable to complete your request at this time. Please try again.");
                    // Unknown actions log an error screen view with the response message or the
                    // default text, then show the service error dialog.
                    host.getEventTracker().buildErrorScreenView(getAnalyticsPrefix(), message).send();
                    ErrorDialogs.showServiceError(response);
            }
        }
    }

    public final void handleLockout(ApiResponse response) {
        // A customer service phone leads to a contact dialog carrying eligibility_lockout_dismiss;
        // without one, the subclass handles the response.
        if(!TextUtils.isEmpty(response.getCustomerServicePhone())) {
            ErrorDialogs.showContactError(host.getEventTracker(), getAnalyticsPrefix(),
                    response.getCustomerServicePhone(), response.getMessageText(), "eligibility_lockout_dismiss");
        } else {
            handleResponse(response);
        }
    }

    @Override
    public void onDeliveryMethodSelected(OtpPhoneAndDeliveryMethods methods) {
        // This flow is passed as the request's handler, along with the step labels and flow type,
        // and the request is shown on the LOGIN screen.
        OtpActionRequest action = new OtpActionRequest(
                this, host, methods, getSteps(), getFlowType());
        host.getActiveView().navigate(FlowScreen.LOGIN, action);
    }

    /**
     * Handles a request result; 3xx responses are routed by their action.
     */
    public void onServiceFailure(ApiResponse response) {
        host.getActiveView().hideLoading();
        final int code = response.getStatusCodeValue();
        // For example, a 302 is routed by its action, while a 404 or 500 goes to the error screen
        // view and dialog.
        if(code >= 300 && code < 400) {
            routeError(response);
        } else {
            String message = response.getMessageOrDefault("Sorry, we were unable to complete your request at this time. Please try again.");

            host.getEventTracker().buildErrorScreenView(getAnalyticsPrefix(), message).send();
            ErrorDialogs.showServiceError(response);
        }

    }

    public void logCancelNavigation() {
        // With flow name register, the page is register navigation.
        String navPage = String.format("%s navigation", getFlowName());
        String message = "tap cancel";
        host.getEventTracker().buildLabeledEvent(getFlowName(), navPage, message).send();
    }

    @Override
    public void onNavigationResult(String actionName, boolean goBack){
        // The base behaviour logs a cancel tap and ends the flow, whatever actionName or goBack
        // are.
        logCancelNavigation();
        onCompleted();
    }

    public abstract void onCompleted();

    @Override
    public void onBack() {
        this.onCompleted();
    }

    @Override
    public void onApiResult(ApiResponse response) {
       // OTP results go through the same status handling as this flow's own requests.
       this.onServiceFailure(response);
    }

    @Override
    public void onSubmit(
            String primaryValue,
            String secondaryValue,
            String  thirdValue,
            boolean isInternational
    ) {
        String navPage = String.format("%s navigation", getFlowName());
        String message = "tap continue";
        host.getEventTracker().buildLabeledEvent(getFlowName(), navPage, message).send();
        AppUtils.hideKeyboardCurrent();
        host.getActiveView().showLoading();

        // The try covers only encoding and request building; a failure there hides loading, logs
        // the error and shows the generic error. The request itself runs later in the execute
        // task.
        try {
            String account =  host.getCredentialCipher().encodeValue(primaryValue);

            // International input sends the encoded primary value with the encoded third value to
            // buildAccountRequest; otherwise the encoded secondary value goes to buildRequest.
            SypiRequest request = isInternational ?
                    buildAccountRequest(account, host.getCredentialCipher().encodeSecondaryValue(thirdValue)) :
                    buildRequest(account, host.getCredentialCipher().encodeSecondaryValue(secondaryValue));

            GpShopperSdk.execute(() -> {
                ApiResponse response = ApiResponse.fromRequest(request);
                // The response is posted to the UI thread because onServiceFailure touches views
                // and dialogs.
                UiThreadUtil.post(() -> {
                    FlowBase.this.onServiceFailure(response);
                });
            });
        }  catch(Exception e) {
            host.getActiveView().hideLoading();
            SypiLog.logStackTrace(e);
            ErrorDialogs.showGenericError(host.getEventTracker(), getFlowName());
        }
    }

    @Override
    public void onVerificationRequested(OtpPhoneAndDeliveryMethods phones, boolean neverRegistered) {
        // neverRegistered is passed through to the phone request together with the steps and the
        // flow type.
        OtpPhoneActionRequest action = new OtpPhoneActionRequest(
                this, host, phones, neverRegistered, getSteps(), getFlowType());
        host.getActiveView().navigate(FlowScreen.LOGIN, action);
    }

    @Override
    public void onAddressCountryChanged(boolean isInternational) {
        // For flow register, international yields the screen view register international and
        // domestic yields register us.
        String flow = isInternational ? "international" : "us";
        String label = isInternational ? "account address not in the us" : "account address in the us";

        host.getEventTracker().buildLabeledEvent(getFlowName(), label, "tap").send();
        // Swaps the screen's labels between the international and domestic sets, taken from a
        // freshly built config.
        StepScreen screen = (StepScreen)viewRef.get();
        if (isInternational) {
            screen.applyInternationalLabels(buildFormConfig());
        } else {
            screen.applyDomesticLabels(buildFormConfig());
        }
        host.getEventTracker().buildScreenView(String.format("%s %s", getFlowName(), flow)).prs("1").send();
    }
}
