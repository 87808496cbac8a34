/*
 * Factory methods that build SypiRequest objects for card freeze, unfreeze, unfreeze risk
 * evaluation and two unfreeze-eligibility checks. Each one creates a request with an action name,
 * adds the common fields, adds its own parameters and returns the request unsent, so the caller
 * decides when to execute it.
 */
package com.obrito.plugin;

public abstract class CreditCardRequests {
    public static SypiRequest createCreditCardFreezeRequest(String accountId) {
        SypiRequest request = new SypiRequest("credit_card_freeze");
        request.addCommonFields();
        request.addParam("reference_id", accountId);
        return request;
    }

    public static SypiRequest createCreditCardUnfreezeRequest(String accountId) {
        SypiRequest request = new SypiRequest("credit_card_unfreeze");
        request.addCommonFields();
        request.addParam("reference_id", accountId);
        return request;
    }

    /**
     * The caller passes no values here; any data beyond the common fields comes from
     * addRiskFields.
     */
    public static SypiRequest createEvaluateRiskRequest() {
        SypiRequest request = new SypiRequest("credit_card_unfreeze_evaluate_risk");
        request.addCommonFields();
        request.addRiskFields();
        return request;
    }

    public static SypiRequest createUnfreezeEligibilityBySsnRequest(String ssn, String zip) {
        SypiRequest request = new SypiRequest("credit_card_unfreeze_eligibility");
        request.addCommonFields();
        request.addParam("ssn", ssn);
        request.addParam("zip_code", zip);
        return request;
    }

    /**
     * This uses the same action name as the SSN variant. The two differ only in which pair of
     * parameters, cvv and dob or ssn and zip_code, identifies the cardholder.
     */
    public static SypiRequest createUnfreezeEligibilityByCvvRequest(String cvv, String dob) {
        SypiRequest request = new SypiRequest("credit_card_unfreeze_eligibility");
        request.addCommonFields();
        request.addParam("cvv", cvv);
        request.addParam("dob", dob);
        return request;
    }
}
