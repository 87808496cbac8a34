/*
 * Holds an editable profile: the constructor reads it from a JSON object, copy makes an
 * independent clone, and the setters change single fields. Every String field starts as "", and
 * every setter passes its value through text(), which maps null to "". So no setter or copy can
 * put a null into a text field. Income is kept as an Integer but can only be set from an int.
 */
package com.obrito.plugin.model;

import com.dratara.sdk.utility.JsonTool;
import com.google.gson.JsonObject;

/**
 * The user's profile as the "profile" call returns it and the "edit_profile" call sends it. Text
 * fields are never null (a missing value is ""); income is the annual net income in cents, 0 when
 * unknown.
 */
public class UserProfile {

    private String firstName = "";
    private String lastName = "";
    private String email = "";
    private String mobilePhone = "";
    private String homePhone = "";
    private String workPhone = "";
    private String address1 = "";
    private String address2 = "";
    private String city = "";
    private String state = "";
    private String zipCode = "";
    private Integer income = 0;

    /**
     * Leaves every field at its initial value; copy() builds on this.
     */
    public UserProfile() {
    }

    /**
     * Reads the same keys that ProfileRequestFactory sends; the state comes as "territory".
     */
    public UserProfile(JsonObject json) {
        // The constructor overwrites every field, including the "" defaults, from the JSON keys.
        firstName = JsonTool.getStringOrEmpty(json, "first_name");
        lastName = JsonTool.getStringOrEmpty(json, "last_name");
        email = JsonTool.getStringOrEmpty(json, "email");
        mobilePhone = JsonTool.getStringOrEmpty(json, "mobile_phone_number");
        homePhone = JsonTool.getStringOrEmpty(json, "home_phone_number");
        workPhone = JsonTool.getStringOrEmpty(json, "work_phone_number");
        address1 = JsonTool.getStringOrEmpty(json, "address1");
        address2 = JsonTool.getStringOrEmpty(json, "address2");
        city = JsonTool.getStringOrEmpty(json, "city");
        state = JsonTool.getStringOrEmpty(json, "territory");
        zipCode = JsonTool.getStringOrEmpty(json, "zip");
        income = JsonTool.getIntOrZero(json, "annual_net_income");
    }

    /**
     * A copy, so an editor can blank or change fields without touching the shown profile.
     */
    public UserProfile copy() {
        // Each field is assigned by reference, which is enough because Strings and Integers are
        // immutable. A setter on the copy replaces the copy's field and leaves this profile as it
        // was.
        UserProfile copy = new UserProfile();
        copy.firstName = firstName;
        copy.lastName = lastName;
        copy.email = email;
        copy.mobilePhone = mobilePhone;
        copy.homePhone = homePhone;
        copy.workPhone = workPhone;
        copy.address1 = address1;
        copy.address2 = address2;
        copy.city = city;
        copy.state = state;
        copy.zipCode = zipCode;
        copy.income = income;
        return copy;
    }

    /**
     * Shared by every setter; for example, setEmail(null) leaves getEmail() returning "" rather
     * than null.
     */
    private static String text(String value) {
        return value == null ? "" : value;
    }

    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = text(firstName); }

    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = text(lastName); }

    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = text(email); }

    public String getMobilePhone() { return mobilePhone; }
    public void setMobilePhone(String mobilePhone) { this.mobilePhone = text(mobilePhone); }

    public String getHomePhone() { return homePhone; }
    public void setHomePhone(String homePhone) { this.homePhone = text(homePhone); }

    public String getWorkPhone() { return workPhone; }
    public void setWorkPhone(String workPhone) { this.workPhone = text(workPhone); }

    public String getAddress1() { return address1; }
    public void setAddress1(String address1) { this.address1 = text(address1); }

    public String getAddress2() { return address2; }
    public void setAddress2(String address2) { this.address2 = text(address2); }

    public String getCity() { return city; }
    public void setCity(String city) { this.city = text(city); }

    public String getState() { return state; }
    public void setState(String state) { this.state = text(state); }

    public String getZipCode() { return zipCode; }
    public void setZipCode(String zipCode) { this.zipCode = text(zipCode); }

    public Integer getIncome() { return income; }
    /**
     * Taking an int means income cannot be set to null from outside; the value is boxed into the
     * Integer field.
     */
    public void setIncome(int income) { this.income = income; }
}
