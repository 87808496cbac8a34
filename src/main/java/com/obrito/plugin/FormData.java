/*
 * Holds one applicant's entries and flow flags as mutable state that each screen reads and writes.
 * The copy constructor gives a step its own instance, and the pre-fill constructor seeds one from
 * host data. mergeFrom then folds in another instance's non-empty entries, field by field. The
 * analytics label and source are worked out from the flags when no source was set. Every setter
 * and constructor turns a null string entry into "", so the entry getters return "" rather than
 * null. The exceptions are source and eBillEnrollment, whose null means "not told" and "not
 * asked".
 */
package com.obrito.plugin;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The applicant's entries in the apply and prequal flows (the form the applicant fills in, from
 * pre-fill, data share, the phone pre-fill or by hand), with the flags that tell how the flow went.
 * Copies are taken at each step, so a screen never changes another's instance.
 */
public class FormData {

    private String firstName = "";
    private String lastName = "";
    private String address1 = "";
    private String address2 = "";
    private String city = "";
    private String state = "";
    private String stateCode = "";
    private String zipCode = "";
    private String primaryPhone = "";
    private boolean mobilePhone;
    private String emailAddress = "";
    private String emailConfirmation = "";
    private String dob = "";
    private String ssn = "";
    private String annualNetIncome = "";
    private String associateId = "";
    private String customerId = "";
    private String rewardsNumber = "";
    private String loyaltyId = "";
    private String finderFileNo = "";
    private String memberType = "";
    private String memberNumber = "";
    private String memberSince = "";
    private String memberExpiryDate = "";
    private String siteCode = "";
    private String cartAmount = "";
    private String sessionId = "";
    private String testCohort = "";
    private String prequalCode = "";
    /**
     * Left null unless the pre-fill or setSource sets it; getSource treats null as "judge from the
     * flags".
     */
    private String source;
    /**
     * Boxed so it can hold three states, with null meaning the applicant has not been asked yet.
     */
    private Boolean eBillEnrollment;
    /**
     * Extra name/value pairs; mergeFrom adds the other instance's pairs on top, replacing values
     * under the same key.
     */
    private Map<String, String> sdpData = new HashMap<>();

    /** The flow the entries belong to, for analytics ("apply", "prequal", "quickscreen"). */
    public String flowName = "apply";
    public String referenceNumber = "";
    public boolean consent;
    public boolean approved;
    public boolean prequalified;
    public boolean prequalOptOut;
    public boolean payfoneEligible;
    public boolean payfoneOptOut;
    public boolean payfoneVerified;
    public boolean quickScreenEnabled;
    public boolean quickScreenOptOut;
    public boolean prefilled;
    public boolean fromPrefill;
    public boolean fromPrequal;
    public boolean editing;
    public boolean locked;
    public boolean complete;
    public boolean emailReadOnly;
    public boolean fieldsReadOnly;

    /**
     * All strings start as "", the flags as false, and source and eBillEnrollment as null.
     */
    public FormData() {
    }

    public FormData(FormData other) {
        // A null source gives the same defaults as the no-argument constructor.
        if (other == null) {
            return;
        }
        // Strings are immutable, so sharing the references is enough; only the map needs its own
        // copy.
        firstName = other.firstName;
        lastName = other.lastName;
        address1 = other.address1;
        address2 = other.address2;
        city = other.city;
        state = other.state;
        stateCode = other.stateCode;
        zipCode = other.zipCode;
        primaryPhone = other.primaryPhone;
        mobilePhone = other.mobilePhone;
        emailAddress = other.emailAddress;
        emailConfirmation = other.emailConfirmation;
        dob = other.dob;
        ssn = other.ssn;
        annualNetIncome = other.annualNetIncome;
        associateId = other.associateId;
        customerId = other.customerId;
        rewardsNumber = other.rewardsNumber;
        loyaltyId = other.loyaltyId;
        finderFileNo = other.finderFileNo;
        memberType = other.memberType;
        memberNumber = other.memberNumber;
        memberSince = other.memberSince;
        memberExpiryDate = other.memberExpiryDate;
        siteCode = other.siteCode;
        cartAmount = other.cartAmount;
        sessionId = other.sessionId;
        testCohort = other.testCohort;
        prequalCode = other.prequalCode;
        source = other.source;
        eBillEnrollment = other.eBillEnrollment;
        // A new map, so putAll in mergeFrom or writes through getSdpData on one instance never
        // reach the other.
        sdpData = new HashMap<>(other.sdpData);
        flowName = other.flowName;
        referenceNumber = other.referenceNumber;
        consent = other.consent;
        approved = other.approved;
        prequalified = other.prequalified;
        prequalOptOut = other.prequalOptOut;
        payfoneEligible = other.payfoneEligible;
        payfoneOptOut = other.payfoneOptOut;
        payfoneVerified = other.payfoneVerified;
        quickScreenEnabled = other.quickScreenEnabled;
        quickScreenOptOut = other.quickScreenOptOut;
        prefilled = other.prefilled;
        fromPrefill = other.fromPrefill;
        fromPrequal = other.fromPrequal;
        editing = other.editing;
        locked = other.locked;
        complete = other.complete;
        emailReadOnly = other.emailReadOnly;
        fieldsReadOnly = other.fieldsReadOnly;
    }

    /**
     * Entries from a host's (or data share's) pre-fill; marked prefilled when it holds any.
     */
    public FormData(ApplyPreFillData preFill) {
        // A null pre-fill leaves every entry empty and prefilled false.
        if (preFill == null) {
            return;
        }
        // Each string goes through orEmpty, so a pre-fill that lacks a field stores "" rather than
        // null.
        firstName = orEmpty(preFill.getFirstName());
        lastName = orEmpty(preFill.getLastName());
        address1 = orEmpty(preFill.getAddress1());
        address2 = orEmpty(preFill.getAddress2());
        city = orEmpty(preFill.getCity());
        state = orEmpty(preFill.getState());
        // stateCode, dob, ssn and income are not taken from the pre-fill; stateCode stays "", so
        // getStateCode falls back to the upper-cased state.
        zipCode = orEmpty(preFill.getZipCode());
        primaryPhone = orEmpty(preFill.getPrimaryPhone());
        mobilePhone = preFill.isMobilePhone();
        emailAddress = orEmpty(preFill.getEmailAddress());
        // Copied as is, null included, so getSource falls back to analyticsLabel when the pre-fill
        // gave no source.
        source = preFill.getSource();
        prefilled = preFill.isPrefilled();
    }

    private static String orEmpty(String value) {
        return value != null ? value : "";
    }

    /**
     * Takes every non-empty entry of other, keeping this one's where other has none.
     */
    public void mergeFrom(FormData other) {
        // Null merges nothing. Only the address, contact, identity, income and sdp entries merge;
        // flags, ids, emailConfirmation and mobilePhone keep this instance's values.
        if (other == null) {
            return;
        }
        firstName = pick(other.firstName, firstName);
        lastName = pick(other.lastName, lastName);
        address1 = pick(other.address1, address1);
        address2 = pick(other.address2, address2);
        city = pick(other.city, city);
        state = pick(other.state, state);
        // When other has a state, its stateCode is taken as is, even if it is "". This keeps the
        // code from pointing at the old state. For example, if this instance holds state "Texas"
        // and stateCode "TX" and other holds state "ca" and stateCode "", the result is state
        // "ca", stateCode "", and getStateCode gives "CA". Only when other has no state does an
        // empty other stateCode keep this one's.
        stateCode = TextUtils.isEmpty(other.state) ? pick(other.stateCode, stateCode) : other.stateCode;
        zipCode = pick(other.zipCode, zipCode);
        primaryPhone = pick(other.primaryPhone, primaryPhone);
        emailAddress = pick(other.emailAddress, emailAddress);
        dob = pick(other.dob, dob);
        ssn = pick(other.ssn, ssn);
        annualNetIncome = pick(other.annualNetIncome, annualNetIncome);
        sdpData.putAll(other.sdpData);
    }

    private static String pick(String preferred, String fallback) {
        // Both null and "" count as empty, so a fallback is kept over either.
        return TextUtils.isEmpty(preferred) ? fallback : preferred;
    }

    /**
     * The label analytics report the entries under: how they were got.
     */
    public String analyticsLabel() {
        // The checks run in order of precedence. Payfone verification outranks prequal, and
        // prequal outranks pre-fill; for example, verified and fromPrequal both true gives
        // "payfone". With none of the flags set, the result is "manual".
        if (payfoneVerified) {
            return "payfone";
        }
        if (fromPrequal) {
            return "prequal";
        }
        return prefilled || fromPrefill ? "prefill" : "manual";
    }

    /** The cd1 / cd2 dimensions analytics report for the entries. */
    public String analyticsDimensions() {
        // Same value as getSource, so a source set by the flow wins over the label judged from the
        // flags.
        return getSource();
    }

    /** Paperless statements chosen (true), paper (false) or not asked yet (null). */
    public Boolean isPaperless() { return eBillEnrollment; }
    public void setPaperless(Boolean paperless) { this.eBillEnrollment = paperless; }

    /** What is sent encrypted: the SSN / ITIN. */
    public String getSensitiveData() { return ssn; }

    public String getFlowName() { return flowName; }

    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = orEmpty(firstName); }

    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = orEmpty(lastName); }

    public String getAddress1() { return address1; }
    public void setAddress1(String address1) { this.address1 = orEmpty(address1); }

    public String getAddress2() { return address2; }
    public void setAddress2(String address2) { this.address2 = orEmpty(address2); }

    public String getCity() { return city; }
    public void setCity(String city) { this.city = orEmpty(city); }

    public String getState() { return state; }
    public void setState(String state) { this.state = orEmpty(state); }

    /** The state as its postal code, e.g. "CA". */
    public String getStateCode() {
        // A set stateCode wins. Otherwise the state is upper-cased with Locale.US, so "ca" gives
        // "CA". The result is not checked against real postal codes; "Texas" would give "TEXAS".
        return !TextUtils.isEmpty(stateCode) ? stateCode : state.toUpperCase(Locale.US);
    }
    public void setStateCode(String stateCode) { this.stateCode = orEmpty(stateCode); }

    public String getZipCode() { return zipCode; }
    public void setZipCode(String zipCode) { this.zipCode = orEmpty(zipCode); }

    public String getPrimaryPhone() { return primaryPhone; }
    public void setPrimaryPhone(String primaryPhone) { this.primaryPhone = orEmpty(primaryPhone); }

    /**
     * Same field as getPrimaryPhone.
     */
    public String getPhoneNumber() { return primaryPhone; }

    public boolean isMobilePhone() { return mobilePhone; }
    public void setIsMobilePhone(boolean mobilePhone) { this.mobilePhone = mobilePhone; }

    public String getEmailAddress() { return emailAddress; }
    public void setEmailAddress(String emailAddress) { this.emailAddress = orEmpty(emailAddress); }

    public String getEmailConfirmation() { return emailConfirmation; }
    public void setEmailConfirmation(String emailConfirmation) { this.emailConfirmation = orEmpty(emailConfirmation); }

    public String getDob() { return dob; }
    public void setDob(String dob) { this.dob = orEmpty(dob); }

    /**
     * Other names for dob; setDateOfBirth goes through setDob, so null still becomes "".
     */
    public String getDateOfBirth() { return dob; }
    public void setDateOfBirth(String dob) { setDob(dob); }

    public String getSsn() { return ssn; }
    /** The SSN the applicant gave, which the approval's expedited registration checks (BaseResponseHandler). */
    public String getPath() { return ssn; }
    public void setSsn(String ssn) { this.ssn = orEmpty(ssn); }

    /**
     * Same ssn field as getSsn and getSensitiveData.
     */
    public String getSsnItin() { return ssn; }

    /** Yearly net income in whole dollars, as typed. */
    public String getAnnualNetIncome() { return annualNetIncome; }
    public void setAnnualNetIncome(String income) { this.annualNetIncome = orEmpty(income); }

    /**
     * Another name for annualNetIncome; setIncome goes through the same orEmpty rule.
     */
    public String getIncome() { return annualNetIncome; }
    public void setIncome(String income) { setAnnualNetIncome(income); }

    public String getAssociateId() { return associateId; }
    public void setAssociateId(String associateId) { this.associateId = orEmpty(associateId); }

    public String getCustomerId() { return customerId; }
    public void setCustomerId(String customerId) { this.customerId = orEmpty(customerId); }

    public String getRewardsNumber() { return rewardsNumber; }
    public void setRewardsNumber(String rewardsNumber) { this.rewardsNumber = orEmpty(rewardsNumber); }

    public String getLoyaltyID() { return loyaltyId; }
    public void setLoyaltyID(String loyaltyId) { this.loyaltyId = orEmpty(loyaltyId); }

    public String getFinderFileNo() { return finderFileNo; }
    public void setFinderFileNo(String finderFileNo) { this.finderFileNo = orEmpty(finderFileNo); }

    public String getMemberType() { return memberType; }
    public void setMemberType(String memberType) { this.memberType = orEmpty(memberType); }

    public String getMemberNumber() { return memberNumber; }
    public void setMemberNumber(String memberNumber) { this.memberNumber = orEmpty(memberNumber); }

    public String getMemberSince() { return memberSince; }
    public void setMemberSince(String memberSince) { this.memberSince = orEmpty(memberSince); }

    public String getMemberExpiryDate() { return memberExpiryDate; }
    public void setMemberExpiryDate(String date) { this.memberExpiryDate = orEmpty(date); }

    public String getSiteCode() { return siteCode; }
    public void setSiteCode(String siteCode) { this.siteCode = orEmpty(siteCode); }

    public String getCartAmount() { return cartAmount; }
    public void setCartAmount(String cartAmount) { this.cartAmount = orEmpty(cartAmount); }

    public String getSessionId() { return sessionId; }
    public void setSessionId(String sessionId) { this.sessionId = orEmpty(sessionId); }

    public String getTestCohort() { return testCohort; }
    public void setTestCohort(String testCohort) { this.testCohort = orEmpty(testCohort); }

    public String getPrequalCode() { return prequalCode; }
    public void setPrequalCode(String prequalCode) { this.prequalCode = orEmpty(prequalCode); }

    /** Where the entries came from; told by the flow, else judged from the flags. */
    public String getSource() { return source != null ? source : analyticsLabel(); }
    /**
     * Unlike the other setters, this stores null as is, which brings back the flag-based fallback
     * in getSource.
     */
    public void setSource(String source) { this.source = source; }

    /** Paperless statements chosen (true), paper (false) or not asked (null). */
    public Boolean getEBillEnrollment() { return eBillEnrollment; }
    /**
     * Takes a primitive, so this setter always leaves a non-null answer; only setPaperless(null)
     * can bring back "not asked".
     */
    public void setElectronicStatements(boolean electronic) { this.eBillEnrollment = electronic; }

    /**
     * Returns the live map, so changes made through it change this instance.
     */
    public Map<String, String> getSdpData() { return sdpData; }
    public void setSdpData(Map<String, String> sdpData) {
        // Keeps a copy of the caller's map, so later changes to that map do not show here; null
        // becomes an empty map.
        this.sdpData = sdpData != null ? new HashMap<>(sdpData) : new HashMap<>();
    }

    @Override
    public String toString() {
        // Holds only the flow name and analytics label, none of the entries.
        return "FormData(" + flowName + ", " + analyticsLabel() + ")";
    }
}
