package com.obrito.plugin;

/**
 * Requests of the wallet setup flow, built like the other verification flows' (risk evaluation,
 * then CVV/date of birth or SSN/ZIP eligibility) plus the account's wallet data and the pass to
 * push to a wallet.
 */
public abstract class WalletRequests {

    public static SypiRequest buildEvaluateRiskRequest() {
        SypiRequest request = new SypiRequest("wallet_evaluate_risk");
        request.addCommonFields();
        request.addRiskFields();
        return request;
    }

    /**
     * Both eligibility requests use the same action name; the pair of fields tells them apart.
     */
    public static SypiRequest buildCvvEligibilityRequest(String cvv, String dob) {
        SypiRequest request = new SypiRequest("wallet_eligibility");
        request.addCommonFields();
        request.addParam("cvv", cvv);
        request.addParam("dob", dob);
        return request;
    }

    public static SypiRequest buildSsnEligibilityRequest(String ssn, String zip) {
        SypiRequest request = new SypiRequest("wallet_eligibility");
        request.addCommonFields();
        request.addParam("ssn", ssn);
        request.addParam("zip_code", zip);
        return request;
    }

    /**
     * Runs on the caller's (background) thread.
     */
    public static WalletInfoRequest buildAccountInfoRequest() {
        SypiRequest request = new SypiRequest("wallet_account_info");
        request.addCommonFields();
        return new WalletInfoRequest(ApiResponse.fromRequest(request));
    }

    /**
     * The pass (idi_pass) that provisions the card in a wallet, for the wallet's provisioning
     * data. Runs on the caller's (background) thread.
     */
    public static IdiPassResult buildIdiPassRequest(String provisionData) {
        SypiRequest request = new SypiRequest("wallet_idi_pass");
        request.addCommonFields();
        request.addParam("provision_data", provisionData);
        return new IdiPassResult(ApiResponse.fromRequest(request));
    }
}
