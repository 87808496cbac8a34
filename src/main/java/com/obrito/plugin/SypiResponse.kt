package com.obrito.plugin

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * An apply decision as the decision screens, the apply manager and the trackers read it: the
 * decision itself ([ResponseAction]), the applicant and account details of an approval, and the
 * risk-based-pricing data ([AccountDecisionInfo] reads that part from the response).
 */
interface SypiResponse {

    /** The decision the server's "action" names. */
    enum class ResponseAction {
        APPROVAL,
        DECLINED,
        REFERRED,
        FRAUD,
        DELIVERY,
        /** An action none of the others name, or none at all. */
        UNKNOWN
    }

    // Risk-based pricing.
    val date: String
    val decisionCode: String
    val modelIndicator: String
    val rbpCodes: JsonArray
    val creditBureaus: JsonArray
    val reissueDate: String
    val spCode: String

    fun getActionType(): ResponseAction

    /** The decision, as the screens name it. */
    fun getAction(): ResponseAction = getActionType()

    fun getProductType(): String
    fun getCreditLine(): String

    /** The approved credit line, as the approval screen names it. */
    fun getCreditLimit(): String = getCreditLine()

    fun getTempCreditLine(): String

    fun getTempCreditLimit(): String = getTempCreditLine()

    fun getDcMmcCode(): String
    fun getTransactionId(): String
    fun getZipCode(): String
    fun getEmailAddress(): String
    fun hasConsent(): Boolean
    fun getFirstName(): String
    fun getApprovalData(): SypiApprovalData
    fun getSdpData(): JsonObject
    fun getProductInfo(): RbpTerms
    fun getKeyCode(): String
    fun getFirstPurchaseDiscount(): RewardInfo?
    fun getTempPass(): CardDetails?
    fun getRegistrationAccountNumber(): String
    fun getLabel(): String?
    fun getRequestType(): String

    /** Whether the response carries a decision code. */
    fun hasDecision(): Boolean = decisionCode.isNotEmpty()

    companion object {
        /**
         * The action named by the server's "action" value, matched ignoring case and surrounding
         * spaces; [ResponseAction.UNKNOWN] for anything else.
         */
        @JvmStatic
        fun parseAction(action: String?): ResponseAction {
            val name = action?.trim() ?: return ResponseAction.UNKNOWN
            return ResponseAction.values().firstOrNull { it.name.equals(name, ignoreCase = true) }
                ?: ResponseAction.UNKNOWN
        }
    }
}
