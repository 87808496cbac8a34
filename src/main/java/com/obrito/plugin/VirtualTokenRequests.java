/*
 * Factory methods for the virtual-token requests. Each builds a SypiRequest for one action, marks
 * the profile id pending, adds its parameters and returns it unsent. The two eligibility builders
 * share an action name and differ only in the pair they send: cvv with dob, or ssn with zip_code.
 * Risk evaluation also adds a fingerprint.
 */
package com.obrito.plugin;

public abstract class VirtualTokenRequests {
    public static final SypiRequest evaluateRiskRequest() {
        SypiRequest req = new SypiRequest("virtual_token_evaluate_risk");
        req.markProfileIdPending();
        req.addFingerprint();
        return req;
    }

    public static final SypiRequest replaceTokenRequest() {
        SypiRequest req = new SypiRequest("virtual_token_replace");
        req.markProfileIdPending();
        return req;
    }

    public static final SypiRequest eligibilityByCvvDobRequest(String cvv, String dob) {
        SypiRequest req = new SypiRequest("virtual_token_eligibility");
        req.markProfileIdPending();
        req.addParam("cvv", cvv);
        req.addParam("dob", dob);
        return req;
    }

    public static final SypiRequest eligibilityBySsnZipRequest(String ssn, String zipCode) {
        SypiRequest req = new SypiRequest("virtual_token_eligibility");
        req.markProfileIdPending();
        req.addParam("ssn", ssn);
        req.addParam("zip_code", zipCode);
        return req;
    }
}
