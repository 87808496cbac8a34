/*
 * Static builders for the registration requests. The eligibility lookups need no auth or session,
 * and the optional zip or date-of-birth checks are added onto the same base request. There are
 * also builders for user creation and code verification.
 */
package com.obrito.plugin;

public abstract class RegistrationRequests {
  public static SypiRequest buildEligibilityWithZip(String accountNumber, String billingZip) {
    // Starts from the unauthenticated base, so the zip request also skips auth and session.
    SypiRequest request = buildEligibilityRequest(accountNumber);
    request.addParam("zip_code", billingZip);
    return request;
  }
 
  public static SypiRequest buildEligibilityRequest(String accountNumber) {
    SypiRequest request = new SypiRequest("user_registration_eligibility");
    request.addParam("account_number", accountNumber);
    request.setAuthRequired(false);
    request.skipSession();
    return request;
  }
 
  public static SypiRequest buildCreateUserRequest(String userName, String password, String email) {
    SypiRequest request = new SypiRequest("user_registration_create");
    request.addParam("user_id", userName);
    request.addParam("password", password);
    request.addParam("email", email);
    // The offers opt-in is always sent as false.
    request.addParam("offers", Boolean.valueOf(false));
    return request;
  }
 
  public static SypiRequest buildDobEligibilityRequest(String accountNumber, String dob8Digits) {
    SypiRequest request = buildEligibilityRequest(accountNumber);
    request.addParam("dob", dob8Digits);
    return request;
  }
 
  public static SypiRequest buildVerificationRequest(String validationCode) {
    SypiRequest request = new SypiRequest("user_registration_verification");
    request.addParam("validation_code", validationCode);
    // Skips the session but, unlike the eligibility base, does not call setAuthRequired(false).
    request.skipSession();
    return request;
  }
}
