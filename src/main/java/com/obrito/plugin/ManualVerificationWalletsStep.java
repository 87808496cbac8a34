/*
 * A wallet-access verification step that supplies a risk-evaluation request, CVV and SSN
 * eligibility requests, and the screens reached from them: CVV or SSN verification, wallet setup,
 * or the wallets list. The overrides provide the requests, navigation targets and analytics names
 * that the abstract OTP flow works with.
 */
package com.obrito.plugin;

import android.graphics.drawable.Drawable;

import com.obrito.plugin.otp.OtpCallbacks;

public class ManualVerificationWalletsStep extends AbstractOtpFlow {

    @Override
    public String getBiometricTitle() {
        return "Manual Verification";
    }

    @Override
    public String getBiometricSubtitle() {
        return "Verify to view wallets";
    }

    @Override
    public String getAnalyticsName() {
        return "wallets";
    }

    public ManualVerificationWalletsStep(PlugInManager host, EligibilityService settings) {
        super(host, settings);
        // Runs after super, so this.app is set; it removes the toolbar's navigation icon.
        setupView();
    }

    @Override
    public boolean isValidResponse(ApiResponse response) {
        // Any response is accepted: this always navigates to wallet setup and returns true.
        this.app.getActiveView().navigate(new WalletSetupFlow(app));
        return true;
    }

    @Override
    public OtpCallbacks.OtpFlowType getOtpType() {
        return OtpCallbacks.OtpFlowType.WALLETS;
    }

    @Override
    public ApiResponse createAltRequest(String cvv, String ssn) {
        return ApiResponse.fromRequest(WalletRequests.buildSsnEligibilityRequest(cvv, ssn));
    }

    @Override
    public ApiResponse createLoginRequest(String cvv, String ssn) {
        return ApiResponse.fromRequest(WalletRequests.buildCvvEligibilityRequest(cvv, ssn));
    }

    @Override
    public void performAction(boolean isCvv) {
        if (isCvv) {
            this.app.getEventTracker().buildScreenView("wallet verify cvv").send();
        } else {
            this.app.getEventTracker().buildScreenView("wallet verify ssn").send();
        }
        // A screen view is logged as "wallet verify cvv" or "wallet verify ssn" before navigating,
        // and isCvv is passed on to the verification screen.
        final WalletVerificationStep screen = new WalletVerificationStep(this.app, this.otpSettings, isCvv);

        this.app.getActiveView().navigate(screen);
    }

    public void setupView() {
        this.app.getActiveView().getToolbarControl().setNavigationIcon((Drawable) null);
    }

    @Override
    public boolean isWalletProvisionError(ApiResponse response) {
        // Status 300 with action wallet_provision counts as a provision error; anything else is
        // left to the superclass.
        if (response.getStatusCodeValue() == 300 && "wallet_provision".equals(response.getAction())) {
            return true;
        }
        return super.isWalletProvisionError(response);
    }

    @Override
    public ApiResponse buildRequest() {
        return ApiResponse.fromRequest(WalletRequests.buildEvaluateRiskRequest());
    }

    public void onContinue() {
        this.app.getActiveView().navigate(new WalletsViewControl(this.app));
    }
}
