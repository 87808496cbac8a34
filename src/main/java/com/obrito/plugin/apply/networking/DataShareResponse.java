/*
 * Reads an applicant's details out of a JSON reply into final string fields, then turns them into
 * ApplyPreFillData for the apply form. getApplyPrefillData copies each field across one to one and
 * marks the data's source as "data share".
 */
package com.obrito.plugin.apply.networking;

import com.dratara.sdk.utility.JsonTool;
import com.google.gson.JsonObject;
import com.obrito.plugin.ApplyPreFillData;

/**
 * The "get_application_details" reply of a data share token: the applicant's details, given to
 * the host and used to pre-fill the apply form.
 */
public class DataShareResponse {

    public final String applicationId;
    public final String firstName;
    public final String lastName;
    public final String address1;
    public final String address2;
    public final String city;
    public final String state;
    public final String zipCode;
    public final String phone;
    public final boolean mobilePhone;
    public final String emailAddress;

    /**
     * Reads the applicant from "user_data" when the reply nests it there, else from the top level.
     */
    public DataShareResponse(JsonObject response) {
        // The third argument is the fallback object. The application id below is still read from
        // the top level even when the applicant is nested.
        JsonObject user = JsonTool.getJsonObject(response, "user_data", response);
        applicationId = JsonTool.getStringOrEmpty(response, "application_id");
        firstName = JsonTool.getStringOrEmpty(user, "first_name");
        lastName = JsonTool.getStringOrEmpty(user, "last_name");
        address1 = JsonTool.getStringOrEmpty(user, "address1");
        address2 = JsonTool.getStringOrEmpty(user, "address2");
        city = JsonTool.getStringOrEmpty(user, "city");
        state = JsonTool.getStringOrEmpty(user, "state");
        zipCode = JsonTool.getStringOrEmpty(user, "zip");
        // A non-empty mobile number wins. With "mobile_phone" "5551234567", phone is that number
        // and mobilePhone is true whatever "phone" holds. With no mobile number, phone falls back
        // to "phone" and mobilePhone is false, even if that number is empty too.
        String mobile = JsonTool.getStringOrEmpty(user, "mobile_phone");
        mobilePhone = !mobile.isEmpty();
        phone = mobilePhone ? mobile : JsonTool.getStringOrEmpty(user, "phone");
        emailAddress = JsonTool.getStringOrEmpty(user, "email");
    }

    public ApplyPreFillData getApplyPrefillData() {
        ApplyPreFillData data = new ApplyPreFillData();
        data.setId(applicationId);
        data.setFirstName(firstName);
        data.setLastName(lastName);
        data.setAddress1(address1);
        data.setAddress2(address2);
        data.setCity(city);
        data.setState(state);
        data.setZipCode(zipCode);
        data.setPrimaryPhone(phone);
        data.setIsMobilePhone(mobilePhone);
        data.setEmailAddress(emailAddress);
        data.setSource("data share");
        return data;
    }

    public String getFirstName() { return firstName; }
    public String getLastName() { return lastName; }
    public String getAddress1() { return address1; }
    public String getAddress2() { return address2; }
    public String getCity() { return city; }
    public String getState() { return state; }
    public String getZipCode() { return zipCode; }
    public String getPhone() { return phone; }
    public String getEmailAddress() { return emailAddress; }
}
