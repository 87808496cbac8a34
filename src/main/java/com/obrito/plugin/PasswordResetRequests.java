/*
 * Static builders for password reset requests. The zip and date-of-birth variants start from
 * eligibility, so they carry its user id, fingerprint and disabled FsAuth flag plus one extra
 * parameter.
 */
package com.obrito.plugin;

public abstract class PasswordResetRequests {

    public static SypiRequest passwordResetUpdate(String userId, String password) {
        SypiRequest request = new SypiRequest("password_reset_update");
        request.addFingerprint();
        request.addParam("user_id", userId);
        request.addParam("password", password);
        return request;
    }

    public static SypiRequest eligibilityWithZip(String userId, String zip) {
        SypiRequest request = eligibility(userId);
        request.addParam("zip_code", zip);
        return request;
    }

    public static SypiRequest eligibility(String userId) {
        SypiRequest request = new SypiRequest("password_reset_eligibility");
        request.addParam("user_id", userId);
        // Eligibility requests are built with includeFsAuth off; verification and update leave it
        // at the SypiRequest default.
        request.setIncludeFsAuth(false);
        request.addFingerprint();
        return request;
    }

    public static SypiRequest eligibilityWithDob(String userId, String dateOfBirth) {
        SypiRequest request = eligibility(userId);
        request.addParam("dob", dateOfBirth);
        return request;
    }

    public static SypiRequest verification(String code) {
        SypiRequest request = new SypiRequest("password_reset_verification");
        request.addParam("validation_code", code);
        return request;
    }
}
