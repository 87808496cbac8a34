/*
 * Drives the submit step of a credit-card application. submitApplication reads the cached
 * FormData, encrypts its sensitive part, builds the apply request and runs the inherited
 * handleRequest on a background thread. Results return through the OtpFlowController.Listener
 * callbacks, which the constructor wires by registering this presenter with the controller.
 * Delivery actions go back to the controller, HTTP errors go to the ResponseListener, and
 * cancellation clears the cached form and navigates from APPLY to LOGIN.
 */
package com.obrito.plugin;

import com.obrito.plugin.utility.SypiLog;

public class ApplyFlowPresenter extends BaseResponseHandler implements OtpFlowController.Listener {
    public final OtpFlowController eventRouter;
    public ResponseListener listener;
    public final ApplyManager profileStore;
    public final CredentialCipher cipher;
    public final PlugInManager context;

    public interface ResponseListener {
        void onFailure(ApiResponse apiResponse);
    }

    public ApplyFlowPresenter(PlugInManager context, OtpFlowController controller) {
        super(context);
        this.context = context;
        this.profileStore = context.getPreFillManager();
        this.cipher = context.getCredentialCipher();
        this.eventRouter = controller;
        // Registration happens at construction, so controller callbacks can reach this presenter
        // from then on.
        controller.setListener(this);
    }

    public ApplyFlowPresenter(PlugInManager context) {
        this(context, new OtpFlowController(context));
    }

    /**
     * The applicant's entries this step submits.
     */
    public FormData getFormData() {
        return this.profileStore.getCachedState();
    }

    public void submitApplication() {
        String cipherText;
        FormData formData = this.profileStore.getCachedState();
        // Member type is derived from the same FormData instance that is then encrypted and sent.
        this.profileStore.setMemberType(formData);
        try {
            cipherText = this.cipher.encrypt(formData.getSensitiveData());
        } catch (Throwable t) {
            SypiLog.logStackTrace(t);
            // If encryption fails, the request is still built and sent with an empty cipher text.
            cipherText = "";
        }
        SypiRequest req = ApplyRequests.buildCreditCardApplyRequest(formData, this.profileStore.getCarrierName(), cipherText);
        // req and formData are captured here, so later edits to the cached state do not change
        // this submission.
        context.runInBackground(() -> handleRequest(req, formData));
    }

    public void setListener(ResponseListener responseListener) {
        // A null argument is ignored and the previous listener stays. onHttpError calls the
        // listener without a null check, so a listener must be set before any request can fail.
        if (responseListener != null) {
            this.listener = responseListener;
        }
    }

    @Override
    public void onResponse(ApiResponse response) {
        // Routing uses the current cached state, not the FormData captured at submit time.
        routeResponse(response, this.profileStore.getCachedState());
    }

    @Override
    public void onDeliveryAction(ApiResponse response) {
        this.eventRouter.onPhoneMethods(response);
    }

    @Override
    public void onHttpError(ApiResponse response) {
        this.listener.onFailure(response);
    }

    @Override
    public void onCancelled() {
        // Clearing the cached FormData before navigating means a later apply does not start from
        // the abandoned entries.
        this.profileStore.setCachedState((FormData) null);
        NavigationEvent.ActionBuilderBase actionBuilder = new NavigationEvent.ActionBuilderBase();
        actionBuilder.setOrigin(FlowScreen.APPLY).setDestination(FlowScreen.LOGIN);
        context.getActiveView().navigate(actionBuilder.build());
    }
}
