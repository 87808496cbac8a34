/*
 * Combines the decision fields parsed from a response with values copied from a FormData into one
 * AccountDecisionInfo, and the raw JSON also goes to the super constructor. All values are set
 * once in the constructor, and the getters only return them. The SypiApprovalData is filled from
 * the form and the key code and is returned as the same instance each time. label starts null, and
 * nothing in the class assigns it.
 */
package com.obrito.plugin

import com.google.gson.JsonObject
import com.dratara.sdk.utility.JsonTool

/**
 * Holds the approval decision parsed from a response together with the
 * values of the submitted form.
 */
class ApprovalData: AccountDecisionInfo {

    private val productType: String
    private val creditLine: String
    private val tempCreditLine: String
    private val dcMmcCode: String
    private val transactionId: String
    private val zipCode: String
    private val dob: String
    private val emailAddress: String
    private val consent: Boolean
    private val quickScreenEnabled: Boolean
    private val quickScreenOptOut: Boolean
    private val firstName: String
    private val lastName: String
    private val approvalData: SypiApprovalData
    private val sdpData: JsonObject
    private val productInfo: RbpTerms
    private val keyCode: String
    private val registrationAccountNumber: String
    private val actionType: SypiResponse.ResponseAction
    private val isApprovalAction: Boolean
    private var label: String? = null

    private val firstPurchaseDiscount: RewardInfo?
    private val tempPass: CardDetails?

    constructor(
        src: JsonObject,
        formData: FormData,
    ) : super(src) {
        productType = JsonTool.getStringOrEmpty(src, "product_type")
        creditLine = JsonTool.getStringOrEmpty(src, "credit_line")
        tempCreditLine = JsonTool.getStringOrEmpty(src, "temp_credit_line")
        // Unlike the neighbouring reads, this one passes the explicit default
        // "apply_approval_plcc".
        dcMmcCode = JsonTool.getString(src, "dc_mmc_code", "apply_approval_plcc")
        transactionId = JsonTool.getStringOrEmpty(src, "transaction_id")
        zipCode = formData.zipCode
        dob = formData.dob
        emailAddress = formData.emailAddress
        consent = formData.consent
        quickScreenEnabled = formData.quickScreenEnabled
        quickScreenOptOut = formData.quickScreenOptOut
        firstName = formData.firstName
        lastName = formData.lastName
        // Created empty here and filled in below, after keyCode and lastName are assigned.
        approvalData = SypiApprovalData()
        // Copies each form entry into a new JsonObject as a property, so later changes to the
        // form's map do not reach this object.
        sdpData = JsonObject().apply {
            formData.sdpData.entries.forEach { (field, value) ->
                addProperty(field, value)
            }
        }
        productInfo =  RbpTerms.create(src)
        keyCode = JsonTool.getStringOrEmpty(src, "key_code")
        registrationAccountNumber = JsonTool.getStringOrEmpty(src, "registration_account_number")
        // The action is read from the "action" key of the nested "message" object and then parsed
        // into a ResponseAction.
        actionType = SypiResponse.parseAction(JsonTool.getStringOrEmpty(JsonTool.getJsonObject(src, "message"), "action"))
        // Relies on actionType having been assigned on the line above, since getActionType returns
        // that field.
        isApprovalAction = SypiResponse.ResponseAction.APPROVAL == getActionType()
        approvalData.setLastName(lastName)
        approvalData.setPhoneNumber(formData.primaryPhone)
        approvalData.setZip(zipCode)
        approvalData.setSignature("")
        // Keeps only the last four characters, so "123456789" gives "6789", and a shorter value
        // such as "12" is kept whole.
        approvalData.setLast4ssn(formData.ssn.takeLast(4))
        approvalData.setReferenceNumber(keyCode)

        // Each optional field stays null when getJsonObject returns null, and otherwise the object
        // is wrapped.
        firstPurchaseDiscount  = JsonTool.getJsonObject(src, "first_purchase_discount", null)?.let { RewardInfo(it) }
        tempPass = JsonTool.getJsonObject(src, "temp_pass", null)?.let { CardDetails(it) }
    }

    override fun getActionType(): SypiResponse.ResponseAction {
        return actionType
    }

    override fun getProductType(): String {
        return productType
    }

    override fun getCreditLine(): String {
        return creditLine
    }

    override fun getTempCreditLine(): String {
        return tempCreditLine
    }

    override fun getDcMmcCode(): String {
         return dcMmcCode
    }

    override fun getTransactionId(): String {
        return transactionId
    }

    override fun getZipCode(): String {
        return zipCode
    }

    override fun getEmailAddress(): String {
        return emailAddress
    }

    override fun hasConsent(): Boolean {
        return consent
    }

    fun isQuickScreenEnabled(): Boolean {
        return quickScreenEnabled
    }

    fun isQuickScreenOptOut(): Boolean {
        return quickScreenOptOut
    }

    override fun getFirstName(): String {
        return firstName
    }

    fun getLastName(): String {
        return lastName
    }

    /**
     * Returns the instance filled in the constructor, so changes made by a caller are seen by
     * every later caller.
     */
    override fun getApprovalData(): SypiApprovalData {
        return approvalData
    }

    override fun getSdpData(): JsonObject {
        return sdpData
    }

    override fun getProductInfo(): RbpTerms {
        return productInfo
    }

    override fun getKeyCode(): String {
        return keyCode
    }

    override fun getFirstPurchaseDiscount(): RewardInfo? {
        return firstPurchaseDiscount
    }

    override fun getTempPass(): CardDetails? {
        return tempPass
    }

    override fun getRegistrationAccountNumber(): String {
        return registrationAccountNumber
    }

    override fun getLabel(): String? {
        return label
    }

    /**
     * With quick screen enabled and opt out set, the result is "quickscreen opt out", and with
     * only enabled set it is "quickscreen". When quick screen is not enabled the result is
     * "manual", whatever the opt out flag holds.
     */
    override fun getRequestType(): String {
        return if (isQuickScreenEnabled()) {
            if (isQuickScreenOptOut()) "quickscreen opt out" else "quickscreen"
        } else {
            "manual"
        }
    }
}
