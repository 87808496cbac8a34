package com.obrito.plugin;

public abstract class LookupRequests {

	/**
	 * Action to request a lookup eligibility check based on account number and zip code.
	 *
	 * @param acctNo the user's account number
	 * @param zip the user's zip or postal code
	 * @return Generic request object.
	 */
	public static SypiRequest eligibilityByAccountAndZip(String acctNo, String zip){
		// Works before login: no auth and no session check. Same action as the DOB variant, with
		// zip_code as the second key.
		SypiRequest req = new SypiRequest("lookup_userid_eligibility");
		req.addParam("account_number", acctNo);
		req.addParam("zip_code", zip);
		req.setAuthRequired(false);
                req.skipSession();
		return req;
	}

	public static SypiRequest eligibilityByAccountAndDob(String acctNo, String dob){
		SypiRequest req = new SypiRequest("lookup_userid_eligibility");
		req.addParam("account_number", acctNo);
		req.addParam("dob", dob);
		req.setAuthRequired(false);
		req.skipSession();
		return req;
	}
	/**
	 * Action to initiate final verification of the lookup request using the OTP code.
	 *
	 * @param code the code delivered to the OTP target.
	 * @return Generic request object.
	 */
	public static SypiRequest verificationByCode(String code){
		// Uses the request defaults for auth and session, unlike the eligibility checks.
		SypiRequest req = new SypiRequest("lookup_userid_verification");
		req.addParam("validation_code", code);
		return req;
	}

}
