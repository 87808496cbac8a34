/*
 * A mutable, serializable holder of applicant fields with a copy constructor and plain getters and
 * setters. isPrefilled tells whether the host supplied any name, address, phone or email. id, the
 * mobile flag, product type, terms key and source do not count toward it. The first-name and
 * last-name getters return "" for null, while every other String getter returns null as stored.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Applicant data a host gives to pre-fill the apply form
 * ({@link SynchronyPlugIn#setPreFillApplyData(ApplyPreFillData)}), also carried by a QuickScreen
 * script action.
 */
public class ApplyPreFillData implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String firstName;
    private String lastName;
    private String address1;
    private String address2;
    private String city;
    private String state;
    private String zipCode;
    private String primaryPhone;
    private boolean mobilePhone;
    private String emailAddress;
    private String productType;
    private String termsKey;
    private String source;

    public ApplyPreFillData() {
    }

    /**
     * A null source leaves every field at its default, the same as the no-argument constructor.
     */
    public ApplyPreFillData(ApplyPreFillData other) {
        if (other == null) {
            return;
        }
        // The fields are Strings and a boolean, and Strings are immutable, so changing the copy
        // never changes the source.
        id = other.id;
        firstName = other.firstName;
        lastName = other.lastName;
        address1 = other.address1;
        address2 = other.address2;
        city = other.city;
        state = other.state;
        zipCode = other.zipCode;
        primaryPhone = other.primaryPhone;
        mobilePhone = other.mobilePhone;
        emailAddress = other.emailAddress;
        productType = other.productType;
        termsKey = other.termsKey;
        source = other.source;
    }

    /**
     * True when the host gave any applicant field.
     */
    public boolean isPrefilled() {
        // TextUtils.isEmpty treats "" like null. Data with only zipCode "30301" is prefilled; data
        // with only productType or source set is not.
        return !TextUtils.isEmpty(firstName) || !TextUtils.isEmpty(lastName)
                || !TextUtils.isEmpty(address1) || !TextUtils.isEmpty(address2)
                || !TextUtils.isEmpty(city) || !TextUtils.isEmpty(state)
                || !TextUtils.isEmpty(zipCode) || !TextUtils.isEmpty(primaryPhone)
                || !TextUtils.isEmpty(emailAddress);
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    /**
     * Returns "" instead of null, so callers can use the name directly; lastName does the same.
     */
    public String getFirstName() { return firstName != null ? firstName : ""; }
    public void setFirstName(String firstName) { this.firstName = firstName; }

    public String getLastName() { return lastName != null ? lastName : ""; }
    public void setLastName(String lastName) { this.lastName = lastName; }

    public String getAddress1() { return address1; }
    public void setAddress1(String address1) { this.address1 = address1; }

    public String getAddress2() { return address2; }
    public void setAddress2(String address2) { this.address2 = address2; }

    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }

    public String getState() { return state; }
    public void setState(String state) { this.state = state; }

    public String getZipCode() { return zipCode; }
    public void setZipCode(String zipCode) { this.zipCode = zipCode; }

    public String getPrimaryPhone() { return primaryPhone; }
    public void setPrimaryPhone(String primaryPhone) { this.primaryPhone = primaryPhone; }

    public boolean isMobilePhone() { return mobilePhone; }
    public void setIsMobilePhone(boolean mobilePhone) { this.mobilePhone = mobilePhone; }

    public String getEmailAddress() { return emailAddress; }
    public void setEmailAddress(String emailAddress) { this.emailAddress = emailAddress; }

    public String getProductType() { return productType; }
    public void setProductType(String productType) { this.productType = productType; }

    public String getTermsKey() { return termsKey; }
    public void setTermsKey(String termsKey) { this.termsKey = termsKey; }

    /** Where the data came from, e.g. "host" or "data share"; null when not told. */
    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
}
