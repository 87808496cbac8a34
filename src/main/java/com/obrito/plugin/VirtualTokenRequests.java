package com.obrito.plugin;

/**
 * Builders for the virtual token API actions. Every builder calls markProfileIdPending before
 * adding anything to the payload.
 */
public abstract class VirtualTokenRequests {
    public static final ApiRequest evaluateRiskRequest() {
        ApiRequest req = new ApiRequest("virtual_token_evaluate_risk");
        req.markProfileIdPending();
        req.addFingerprint();
        return req;
    }

    public static final ApiRequest replaceTokenRequest() {
        ApiRequest req = new ApiRequest("virtual_token_replace");
        req.markProfileIdPending();
        return req;
    }

    /**
     * Both eligibility builders use the same action name and differ only in the pair of
     * credentials they send.
     */
    public static final ApiRequest eligibilityByCvvDobRequest(String cvv, String dob) {
        ApiRequest req = new ApiRequest("virtual_token_eligibility");
        req.markProfileIdPending();
        req.put("cvv", cvv);
        req.put("dob", dob);
        return req;
    }

    public static final ApiRequest eligibilityBySsnZipRequest(String ssn, String zipCode) {
        ApiRequest req = new ApiRequest("virtual_token_eligibility");
        req.markProfileIdPending();
        req.put("ssn", ssn);
        req.put("zip_code", zipCode);
        return req;
    }
}
