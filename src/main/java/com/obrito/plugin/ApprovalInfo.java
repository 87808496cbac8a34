/*
 * Holds the outcome of a credit application reply, joining flags and contact details from the
 * submitted form with fields read from the reply's raw JSON. The constructor does all the reading
 * once; every field is final and the getters return the fields unchanged, except getRequestType,
 * which derives a label from the form flags.
 */
package com.obrito.plugin;

import com.google.gson.JsonObject;
import com.dratara.sdk.utility.JsonTool;

/**
 * Supplies ApplyResponse's getters from the values gathered in the constructor.
 */
public class ApprovalInfo extends ApplyResponse {

    /**
     * Taken from the form data, not from the reply JSON.
     */
    public final boolean approved;
    public final String emailAddress;
    public final String firstName;
    public final String keyCode;
    public final String customerServicePhone;
    public final String transactionId;
    /**
     * Null when the reply has no "sdp2" object.
     */
    public final JsonObject sdp2;
    public final String zipCode;
    public final String phone;

    /**
     * Parsed from the reply's action string by SypiResponse.parseAction.
     */
    public final SypiResponse.ResponseAction approvalSource;
    public final RewardInfo firstPurchaseDiscount;
    public final CardDetails tempPass;
    public final RbpTerms accountInfo;

    public final String lastName;
    public final String productType;
    public final String creditLine;
    public final String tempCreditLine;
    public final String productName;
    public final String registrationAccountNumber;
    public final SypiApprovalData approvalData;

    /**
     * These four flags come from the form; in this class they only feed getRequestType.
     */
    public final boolean payfoneEligible;
    public final boolean payfoneOptOut;
    public final boolean prequalified;
    public final boolean prequalOptOut;
    public final String dcMmcCode;
    public final boolean consent;

    public boolean isApproved() {
        return approved;
    }

    @Override
    public String getEmailAddress() {
        return emailAddress;
    }

    @Override
    public SypiApprovalData getApprovalData() {
        return approvalData;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public SypiResponse.ResponseAction getActionType() {
        return approvalSource;
    }

    @Override
    public String getZipCode() {
        return zipCode;
    }

    @Override
    public String getRegistrationAccountNumber() {
        return registrationAccountNumber;
    }

    public String getCustomerServicePhone() {
        return customerServicePhone;
    }

    @Override
    public JsonObject getSdpData() {
        return sdp2;
    }

    @Override
    public String getKeyCode() {
        return keyCode;
    }

    @Override
    public RewardInfo getFirstPurchaseDiscount() {
        return firstPurchaseDiscount;
    }

    @Override
    public String getTransactionId() {
        return transactionId;
    }

    @Override
    public String getDcMmcCode() {
        return dcMmcCode;
    }

    @Override
    public String getProductType() {
        return productType;
    }

    /**
     * Payfone eligibility wins over prequalification: eligible with opt-out gives "payfone opt
     * out", eligible without it gives "payfone", prequalified only gives "prequal" or "prequal opt
     * out", and neither flag gives "manual".
     */
    @Override
    public String getRequestType() {
        String type = "manual";
        if (payfoneEligible) {
            type = payfoneOptOut ? "payfone opt out" : "payfone";
        } else if (prequalified) {
            type = prequalOptOut ? "prequal opt out" : "prequal";
        }
        return type;
    }

    @Override
    public String getCreditLine() {
        return creditLine;
    }

    @Override
    public String getTempCreditLine() {
        return tempCreditLine;
    }

    @Override
    public CardDetails getTempPass() {
        return tempPass;
    }

    @Override
    public RbpTerms getProductInfo() {
        return accountInfo;
    }

    @Override
    public boolean hasConsent() {
        return consent;
    }

    /** The approved card's product name, as the reply gives it. */
    @Override
    public String getLabel() {
        return productName;
    }

    /**
     * The superclass receives the same raw JSON. Zip code, phone and email come from the form; the
     * other string fields are read from reply keys with JsonTool.getStringOrEmpty.
     */
    public ApprovalInfo(ApiResponse apiResponse, FormData formData) {
        super(apiResponse.getRawJson());
        payfoneEligible = formData.payfoneEligible;
        approved = formData.approved;
        payfoneOptOut = formData.payfoneOptOut;
        prequalified = formData.prequalified;
        prequalOptOut = formData.prequalOptOut;
        consent = formData.consent;
        zipCode = formData.getZipCode();
        phone = formData.getPhoneNumber();
        emailAddress = formData.getEmailAddress();
        final JsonObject json = apiResponse.getRawJson();
        approvalSource = SypiResponse.parseAction(apiResponse.getAction());
        transactionId = JsonTool.getStringOrEmpty(json, "transaction_id");
        keyCode = JsonTool.getStringOrEmpty(json, "key_code");
        customerServicePhone = JsonTool.getStringOrEmpty(json, "customer_service_phone");
        firstName = JsonTool.getStringOrEmpty(json, "first_name");
        lastName = JsonTool.getStringOrEmpty(json, "last_name");
        productType = JsonTool.getStringOrEmpty(json, "product_type");
        tempCreditLine = JsonTool.getStringOrEmpty(json, "temp_credit_line");
        // "apply_approval_plcc" is passed as the third argument to JsonTool.getString for this
        // key.
        this.dcMmcCode = JsonTool.getString(json, "dc_mmc_code", "apply_approval_plcc");
        creditLine = JsonTool.getStringOrEmpty(json, "credit_line");
        productName = JsonTool.getStringOrEmpty(json, "product_name");
        // Nested objects are wrapped only when present; otherwise firstPurchaseDiscount and
        // tempPass stay null.
        JsonObject firstPurchaseDiscountObject = JsonTool.getJsonObject(json, "first_purchase_discount", null);
        firstPurchaseDiscount = firstPurchaseDiscountObject != null ? new RewardInfo(firstPurchaseDiscountObject) : null;
        JsonObject tempPassObject = JsonTool.getJsonObject(json, "temp_pass", null);
        tempPass = tempPassObject != null ? new CardDetails(tempPassObject) : null;
        // RbpTerms and SypiApprovalData each read from the whole reply object, not from a nested
        // one.
        accountInfo = RbpTerms.create(json);
        sdp2 = JsonTool.getJsonObject(json, "sdp2", null);
        approvalData = new SypiApprovalData(json);
        registrationAccountNumber = JsonTool.getStringOrEmpty(json, "registration_account_number");
    }
}
