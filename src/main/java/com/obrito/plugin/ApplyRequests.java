/*
 * Builds the SypiRequest objects for the credit application flow: quickscreen and apply steps, OTP
 * request and submit, the credit card application, and fetching application details. Each builder
 * creates a request with an action name, turns off FS auth and adds parameters.
 * fillApplicantFields is shared by the quickscreen and apply builders to put in the step 0
 * applicant fields, while step 1 requests carry only the chosen member type and the paperless
 * choice. The add helpers skip null or empty values, so absent form fields are left out instead of
 * being sent blank.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.util.Map;

public abstract class ApplyRequests
{
    public static SypiRequest buildQuickscreenRequest(FormData fd)
    {
        SypiRequest req = new SypiRequest("apply_quickscreen");
        // The shared filler sets step 0, the fingerprint and every non-empty applicant field on
        // this request, which keeps its own action name.
        ApplyRequests.fillApplicantFields(req, fd);
        return req;
    }

    /**
     * Step 1 of the quickscreen action: sends only the member type and the paperless flag, plus
     * the fingerprint, with no applicant data.
     */
    public static SypiRequest buildMemberTypeRequest(boolean isEnrollPaperless, String memberType)
    {
        SypiRequest req = new SypiRequest("apply_quickscreen");
        req.addParam("step", "1");
        req.addParam("member_type", memberType);
        req.addParam("enroll_paperless", isEnrollPaperless);
        req.setIncludeFsAuth(false);
        req.addFingerprint();
        return req;
    }

    public static SypiRequest buildOtpSubmitRequest(String otp)
    {
        SypiRequest req = new SypiRequest("apply_otp_submit");
        req.setIncludeFsAuth(false);
        req.addParam("otp", otp);
        return req;
    }

    /**
     * Called by buildQuickscreenRequest and buildApplyRequest with a request they already created,
     * so the same applicant fields go out under either action name.
     */
    public static void fillApplicantFields(SypiRequest req, FormData fd)
    {
        req.setIncludeFsAuth(false);
        req.addParam("step", "0");
        req.addFingerprint();

        addStringField(req, "first_name", fd.getFirstName());
        addStringField(req, "last_name", fd.getLastName());
        addStringField(req, "address1", fd.getAddress1());
        addStringField(req, "address2", fd.getAddress2());
        addStringField(req, "city", fd.getCity());
        addStringField(req, "state", fd.getState());
        addStringField(req, "zip", fd.getZipCode());
        addStringField(req, "email", fd.getEmailAddress());
        addStringField(req, "phone", fd.getPrimaryPhone());
        // For a mobile number the same value goes under both phone and mobile_phone;
        // buildCreditCardApplyRequest instead sends only one of the two keys.
        if (fd.isMobilePhone())
        {
            addStringField(req, "mobile_phone", fd.getPrimaryPhone());
        }

        addStringField(req, "customer_id", fd.getCustomerId());
        addStringField(req, "rewards_number", fd.getRewardsNumber());
        addStringField(req, "associate_id", fd.getAssociateId());

        addStringField(req, "annual_net_income", fd.getAnnualNetIncome());
        addStringField(req, "ssn_itin", fd.getSsnItin());
        addStringField(req, "dob", fd.getDob());
        addStringField(req, "finder_file_number", fd.getFinderFileNo());
        addStringField(req, "member_number", fd.getMemberNumber());
        addStringField(req, "member_type", fd.getMemberType());
        addStringField(req, "member_since", fd.getMemberSince());
    }

    /**
     * Same step 0 applicant fields as the quickscreen request, plus cart, session, site, cohort
     * and membership expiry values that only the apply action sends.
     */
    public static SypiRequest buildApplyRequest(FormData fd)
    {
        SypiRequest req = new SypiRequest("apply");
        ApplyRequests.fillApplicantFields(req, fd);
        addStringField(req, "cart_amount", fd.getCartAmount());
        addStringField(req, "session_id", fd.getSessionId());
        addStringField(req, "site_code", fd.getSiteCode());
        addStringField(req, "test_cohort", fd.getTestCohort());
        addStringField(req, "member_expiry_date", fd.getMemberExpiryDate());
        return req;
    }

    /**
     * Apply-action counterpart of buildMemberTypeRequest, with the same step 1 parameters.
     */
    public static SypiRequest buildApplyMemberTypeRequest(boolean isEnrollPaperless, String memberType)
    {
        SypiRequest req = new SypiRequest("apply");
        req.addParam("step", "1");
        req.addParam("member_type", memberType);
        req.addParam("enroll_paperless", isEnrollPaperless);
        req.addFingerprint();
        req.setIncludeFsAuth(false);
        return req;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so either leaves the key out of the JSON object.
     */
    public static void addStringProperty(JsonObject json, String key, String value)
    {
        if (TextUtils.isEmpty(value))
        {
            return;
        }
        json.addProperty(key, value);
    }

    /**
     * Takes a boxed Boolean so that a missing choice (null) is left out rather than sent as false.
     */
    public static void addBooleanProperty(JsonObject json, String key, Boolean value)
    {
        if (value == null)
        {
            return;
        }
        json.addProperty(key, value);
    }

    /**
     * Request-parameter version of addStringProperty, with the same null and empty rule.
     */
    public static void addStringField(SypiRequest req, String key, String value)
    {
        if (TextUtils.isEmpty(value))
        {
            return;
        }
        req.addParam(key, value);
    }

    public static SypiRequest buildOtpRequest(String factor, String phone)
    {
        SypiRequest req = new SypiRequest("apply_otp_request");
        req.addParam("delivery_method_id", factor);
        req.addParam("phone_id", phone);
        req.setIncludeFsAuth(false);
        return req;
    }

    /**
     * Unlike the step requests, the applicant data goes in two nested JSON objects, user_data and
     * sdp, and the SSN is passed in separately rather than read from the form.
     */
    public static SypiRequest buildCreditCardApplyRequest(FormData fd, String carrier, String ssn)
    {
        SypiRequest req = new SypiRequest("credit_card_apply");
        req.addParam("carrier", carrier);
        req.setIncludeFsAuth(false);
        req.addFingerprint();

        JsonObject userdata = new JsonObject();
        addStringProperty(userdata, "address1", fd.getAddress1());
        addStringProperty(userdata, "address2", fd.getAddress2());
        try
        {
            // Appending "00" turns whole dollars into cents, e.g. "52000" becomes 5200000; an
            // empty income becomes "00" and so 0, while a decimal value or null (which
            // concatenates as "null00") throws and the catch leaves the field out.
            BigInteger cents = new BigInteger(fd.getAnnualNetIncome() + "00");
            userdata.addProperty("annual_net_income", cents);
        }
        catch (Throwable ex) {}
        addStringProperty(userdata, "city", fd.getCity());
        addStringProperty(userdata, "dob", fd.getDob());
        addBooleanProperty(userdata, "e_bill_enrollment", fd.getEBillEnrollment());
        addStringProperty(userdata, "email", fd.getEmailAddress());
        addStringProperty(userdata, "first_name",fd.getFirstName());
        addStringProperty(userdata, "last_name",fd.getLastName());
        addStringProperty(userdata, "ssn_itin", ssn);
        addStringProperty(userdata, "state", fd.getState());
        addStringProperty(userdata, "zip",fd.getZipCode());
        // Exactly one of mobile_phone or phone is set, chosen by whether the primary number is a
        // mobile.
        if (fd.isMobilePhone())
        {
            addStringProperty(userdata, "mobile_phone", fd.getPrimaryPhone());
        }
        else
        {
            addStringProperty(userdata, "phone", fd.getPrimaryPhone());
        }
        req.addParam("user_data", userdata);

        JsonObject sdp = new JsonObject();
        addStringProperty(sdp, "customer_id", fd.getCustomerId());
        addStringProperty(sdp, "member_type", fd.getMemberType());
        addStringProperty(sdp, "rewards_number", fd.getRewardsNumber());
        addStringProperty(sdp, "associate_id", fd.getAssociateId());
        addStringProperty(sdp, "member_number", fd.getMemberNumber());
        addStringProperty(sdp, "member_since", fd.getMemberSince());
        addStringProperty(sdp, "member_expiry_date", fd.getMemberExpiryDate());
        addStringProperty(sdp, "site_code", fd.getSiteCode());
        addStringProperty(sdp, "cart_amount", fd.getCartAmount());
        addStringProperty(sdp, "test_cohort", fd.getTestCohort());
        addStringProperty(sdp, "session_id", fd.getSessionId());
        // Extra sdp entries are added last and without the empty check, so they replace any
        // same-named key set above and go in even when blank.
        for (Map.Entry<String, String> entry: fd.getSdpData().entrySet())
        {
            sdp.addProperty(entry.getKey(), entry.getValue());
        }
        req.addParam("sdp", sdp);
        // Added directly rather than through addStringField, so it is not filtered for empty
        // values.
        req.addParam("loyalty_id", fd.getLoyaltyID());
        return req;
    }

    public static SypiRequest buildApplicationDetailsRequest(String accessToken)
    {
        SypiRequest req = new SypiRequest("get_application_details");
        req.setIncludeFsAuth(false);
        req.addParam("token", accessToken);
        return req;
    }
}
