/*
 * Builds the profile-related requests. Every request gets the common fields first, and then the
 * parameters specific to its action name.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import com.obrito.plugin.model.UserProfile;

public abstract class ProfileRequestFactory {
    public static SypiRequest createEvaluateRiskRequest() {
        SypiRequest request = new SypiRequest("edit_profile_evaluate_risk");
        request.addCommonFields();
        request.addRiskFields();
        return request;
    }

    public static SypiRequest createProfileRequest() {
        SypiRequest request = new SypiRequest("profile");
        request.addCommonFields();
        return request;
    }

    public static SypiRequest createSsnEligibilityRequest(String ssn, String zipCode) {
        // The SSN-and-zip check and the CVV-and-DOB check both use the "edit_profile_eligibility"
        // action and differ only in their parameters.
        SypiRequest request = new SypiRequest("edit_profile_eligibility");
        request.addCommonFields();

        request.addParam("ssn", ssn);
        request.addParam("zip_code", zipCode);

        return request;
    }

    public static SypiRequest createCvvDobEligibilityRequest(String cvv, String dob) {
        SypiRequest request = new SypiRequest("edit_profile_eligibility");
        request.addCommonFields();
        request.addParam("cvv", cvv);
        request.addParam("dob", dob);

        return request;
    }

    public static SypiRequest createEditProfileRequest(UserProfile profile, boolean editPhones) {
        SypiRequest request = new SypiRequest("edit_profile");
        request.addCommonFields();

        // Each profile value is sent only when non-empty, so blanked values are left out rather
        // than sent as empty strings.
        if (!TextUtils.isEmpty(profile.getFirstName())) {
            request.addParam("first_name", profile.getFirstName());
        }
        if (!TextUtils.isEmpty(profile.getLastName())) {
            request.addParam("last_name", profile.getLastName());
        }
        // An income of 0 is treated as unset and is not sent.
        if (!profile.getIncome().equals(0)) {
            request.addParam("annual_net_income", profile.getIncome());
        }
        if (!TextUtils.isEmpty(profile.getEmail())) {
            request.addParam("email", profile.getEmail());
        }
        if (!TextUtils.isEmpty(profile.getAddress1())) {
            request.addParam("address1", profile.getAddress1());
        }
        if (!TextUtils.isEmpty(profile.getAddress2())) {
            request.addParam("address2", profile.getAddress2());
        }
        if (!TextUtils.isEmpty(profile.getCity())) {
            request.addParam("city", profile.getCity());
        }
        if (!TextUtils.isEmpty(profile.getState())) {
            request.addParam("territory", profile.getState());
        }
        if (!TextUtils.isEmpty(profile.getZipCode())) {
            request.addParam("zip", profile.getZipCode());
        }

        // With editPhones set, all three phone numbers are sent even when empty. Without it, none
        // are sent.
        if (editPhones) {
            request.addParam("mobile_phone_number", profile.getMobilePhone());
            request.addParam("home_phone_number", profile.getHomePhone());
            request.addParam("work_phone_number", profile.getWorkPhone());
        }

        return request;
    }
}
