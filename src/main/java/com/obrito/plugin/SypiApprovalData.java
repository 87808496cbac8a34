/*
 * Carries an approved application's details to the host's decision listener. The fields start as
 * empty strings, and the JSON constructor fills them from a decision reply. The nested types hold
 * the outcomes, the QuickScreen applicant, and the listener interface that receives either the
 * approval data or the applicant.
 */
package com.obrito.plugin;

import com.dratara.sdk.utility.JsonTool;
import com.google.gson.JsonObject;

/**
 * What a host's decision listener ({@link SynchronyPlugIn#setApplyApprovalCallback}) is told of an
 * approved application: the reference number, the applicant's last name, phone, zip and last four
 * SSN digits, and the signature.
 */
public class SypiApprovalData {

    /**
     * Each field starts as "", so the getters return null only after a setter has been given null.
     */
    private String referenceNumber = "";
    private String lastName = "";
    private String phoneNumber = "";
    private String zip = "";
    private String last4ssn = "";
    private String signature = "";

    public SypiApprovalData() {
    }

    /**
     * Reads the fields the decision reply carries.
     */
    public SypiApprovalData(JsonObject json) {
        // The reference number comes from the reply's "key_code" key. Like every field here, it
        // takes "" when the key is absent.
        referenceNumber = JsonTool.getString(json, "key_code", "");
        lastName = JsonTool.getString(json, "last_name", "");
        phoneNumber = JsonTool.getString(json, "phone", "");
        zip = JsonTool.getString(json, "zip", "");
        last4ssn = JsonTool.getString(json, "last4ssn", "");
        signature = JsonTool.getString(json, "signature", "");
    }

    public String getReferenceNumber() { return referenceNumber; }
    public void setReferenceNumber(String referenceNumber) { this.referenceNumber = referenceNumber; }

    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }

    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }

    public String getZip() { return zip; }
    public void setZip(String zip) { this.zip = zip; }

    public String getLast4ssn() { return last4ssn; }
    public void setLast4ssn(String last4ssn) { this.last4ssn = last4ssn; }

    public String getSignature() { return signature; }
    public void setSignature(String signature) { this.signature = signature; }

    /**
     * The outcomes a decision listener can be told.
     */
    public enum ApplyDecision {
        /**
         * Only APPROVAL_SUCCESS comes with approval data in this file's shapes; the QUICK_SCREEN
         * values go with ApplicantDetails through onOfferDecision.
         */
        APPROVAL_SUCCESS,
        APPROVAL_DECLINED,
        APPROVAL_FRAUD,
        APPROVAL_PENDING,
        QUICK_SCREEN_DECLINE,
        QUICK_SCREEN_NOT_ME
    }

    /**
     * The QuickScreen applicant an offer decision is about.
     */
    public static class ApplicantDetails {
        /**
         * The fields are final and set only by the constructor, so a listener cannot change an
         * applicant once it is built.
         */
        public final String id;
        public final String lastName;
        public final String firstName;
        public final String phone;
        /**
         * Marks whether phone is a mobile number.
         */
        public final boolean mobilePhone;
        public final String address1;
        public final String address2;
        public final String zipCode;
        public final String productType;
        public final String termsKey;

        public ApplicantDetails(String id, String lastName, String firstName, String phone,
                                boolean mobilePhone, String address1, String address2,
                                String zipCode, String productType, String termsKey) {
            this.id = id;
            this.lastName = lastName;
            this.firstName = firstName;
            this.phone = phone;
            this.mobilePhone = mobilePhone;
            this.address1 = address1;
            this.address2 = address2;
            this.zipCode = zipCode;
            this.productType = productType;
            this.termsKey = termsKey;
        }
    }

    /**
     * A host's listener of apply decisions; every call comes on the UI thread.
     */
    public interface DecisionInteractionListener {

        /**
         * Gets the decision together with the approval fields read from the reply.
         */
        void onDecision(ApplyDecision decision, SypiApprovalData approvalData);

        /**
         * Gets a QuickScreen offer outcome with the applicant it concerns, not approval data.
         */
        void onOfferDecision(ApplyDecision decision, ApplicantDetails applicant);

        void onDecisionAppliedAndClosed(ApplyDecision decision);

        /**
         * Carries no decision, unlike the other three calls.
         */
        void onCloseEvent();
    }
}
