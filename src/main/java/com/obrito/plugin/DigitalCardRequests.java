/*
 * Builds the digital card requests and parses their response. Each request marks the profile ID as
 * pending, and the eligibility request also adds the device fingerprint. Verification has two
 * forms under one action name, told apart by their parameters: SSN with ZIP code, or CVV with date
 * of birth.
 */
package com.obrito.plugin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obrito.plugin.digitalcard.models.DigitalCard;
import com.obrito.plugin.utility.SypiLog;

public abstract class DigitalCardRequests
{
    public static SypiRequest eligibilityRequest()
    {
        SypiRequest request = new SypiRequest("digital_card_eligibility");
        request.markProfileIdPending();
        request.addFingerprint();
        return request;
    }

    public static SypiRequest verificationRequestSsn(String ssn, String zipCode)
    {
        SypiRequest request = new SypiRequest("digital_card_verification");
        request.markProfileIdPending();
        request.addParam("ssn", ssn);
        request.addParam("zip_code", zipCode);
        return request;
    }

    public static SypiRequest verificationRequestCvv(String cvv, String dob)
    {
        SypiRequest request = new SypiRequest("digital_card_verification");
        request.markProfileIdPending();
        request.addParam("cvv", cvv);
        request.addParam("dob", dob);
        return request;
    }

    /**
     * Maps the raw JSON directly onto DigitalCard with Gson; any exception is logged and null is
     * returned, so callers must check for null.
     */
    public static DigitalCard parseDigitalCard(ApiResponse response)
    {
        try
        {
            Gson gson = new Gson();
            JsonObject rawJson = response.getRawJson();
            return gson.fromJson(rawJson, DigitalCard.class);
        }
        catch (Exception e)
        {
            SypiLog.logStackTrace(e);
        }
        return null;
    }
}
