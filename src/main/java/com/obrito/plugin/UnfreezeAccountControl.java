/*
 * OTP-based verification flow for unfreezing a card, built on AbstractOtpFlow. It supplies the
 * risk-evaluation request and the SSN-tail/zip and CVV eligibility requests, accepts only
 * responses whose action is credit_card_unfreeze, and hands control back to the
 * FreezeCardController when the request finishes. OTP method selections go to the supplied
 * handler, and performAction logs a screen view and navigates to an UnfreezeAccountStep.
 */
package com.obrito.plugin;

import com.obrito.plugin.otp.OtpCallbacks;
import com.obrito.plugin.otp.OtpPhoneAndDeliveryMethods;

/**
 * This class provides the ViewController for initiating account verification using CVV2
 * or Last 4 of SSN values.
 */
public class UnfreezeAccountControl extends AbstractOtpFlow {

	public final FreezeCardController unfreezeHelper;

    public final OtpCallbacks.OtpCallbackHandler otpHandler;


    @Override
	public ApiResponse buildRequest() {
		return ApiResponse.fromRequest(CreditCardRequests.createEvaluateRiskRequest());
	}

	@Override
	public String getBiometricTitle() {
		return "Manual Verification";
	}

	@Override
	public String getBiometricSubtitle() {
		return "Verify to unfreeze card";
	}

	@Override
	public String getAnalyticsName() {
		return "unfreeze account";
	}

    public UnfreezeAccountControl(PlugInManager navigator, EligibilityService service, FreezeCardController unfreezeHelper,  OtpCallbacks.OtpCallbackHandler otpHandler){
        super(navigator, service);
        this.otpHandler = otpHandler;
        this.unfreezeHelper = unfreezeHelper;
	}

	@Override
	public boolean isValidResponse(ApiResponse response) {
		// Any other action is rejected without touching the helper; an accepted response triggers
		// a freeze status check before returning true.
		if(!response.getAction().equals("credit_card_unfreeze")) return false;
		unfreezeHelper.runFreezeStatusCheck();
		return true;
	}

    @Override
    public OtpCallbacks.OtpFlowType getOtpType() {
        return OtpCallbacks.OtpFlowType.UNFREEZE_ACCOUNT;
    }

    @Override
	public ApiResponse createAltRequest(String ssnTail, String zip){
		return ApiResponse.fromRequest(CreditCardRequests.createUnfreezeEligibilityBySsnRequest(ssnTail, zip));
	}

	@Override
	public ApiResponse createLoginRequest(String cvv, String term){
		return ApiResponse.fromRequest(CreditCardRequests.createUnfreezeEligibilityByCvvRequest(cvv, term));
	}

	@Override
	public void finishRequest(){
		// The base finish runs first, then the helper resumes the freeze flow.
		super.finishRequest();
		unfreezeHelper.resumeFreezeFlow();
	}

    @Override
	public void onOtpMethodsSelected(OtpPhoneAndDeliveryMethods selections) {
        otpHandler.onOtpMethodsSelected(selections);
    }

	@Override
	public void performAction(boolean isLoggedIn) {
        UnfreezeAccountStep step = new UnfreezeAccountStep(app, otpSettings, unfreezeHelper, isLoggedIn);
        // Logged-in users get the CVV screen-view label and others the SSN label; the same step is
        // shown either way, with isLoggedIn passed into it.
        if(isLoggedIn){
            app.getEventTracker().buildScreenView("unfreeze account verify cvv")
                    .send();
        } else {
            app.getEventTracker().buildScreenView("unfreeze account verify ssn")
                    .send();
        }
        app.getActiveView().navigate(step);
	}

}
