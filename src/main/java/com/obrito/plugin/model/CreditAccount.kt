/*
 * Models one credit card account behind the Account interface, built from a JSON account object
 * through from() or from a Gen5Account through the secondary constructor. Both paths end in the
 * primary constructor, so every field is set once at creation. The feature flags are worked out
 * each time they are read, from the stored blocked-features text. Only the credit limit, available
 * credit and a few activation and frozen flags can change later, and setAvailableCredit updates
 * the two credit figures together.
 */
package com.obrito.plugin.model

import com.google.gson.JsonObject
import com.dratara.sdk.utility.JsonTool.getBoolean
import com.dratara.sdk.utility.JsonTool.getJsonArray
import com.dratara.sdk.utility.JsonTool.getJsonObject
import com.dratara.sdk.utility.JsonTool.getStringOrEmpty

/**
 * The blocked features are kept as one raw string and are never parsed, because the feature
 * getters only search it for substrings.
 */
data class CreditAccount @JvmOverloads constructor(
        val cipherGuid: String,
        val isPrimaryAccount: Boolean,
        override val cardDisplayName: String,
        override val cardProductType: String,
        override val cardArtUrl: String,
        override val partnerId: String,
        override val accountType: String,
        override val accountLastFour: String,
        override val firstName: String,
        override val lastName: String,
        override val paymentInstrumentRefId: String,
        private val blockedFeatures: String,
        override val currentBalance: String,
        override var availableCredit: String,
        override val minPaymentDue: String,
        override val paymentDueDate: String,
        override var totalCreditLimit: String,
        override val cliEligible: Boolean,
        override val pastDue: Boolean = false,
        override var customerFrozen: Boolean = false,
        override var isCardActivationAllowed: Boolean = false,
        override var isCardActivationRequired: Boolean = false,
        override val isMultiPresentationInstruments: Boolean = false,
        override val transactionHistory: List<Account.Transaction> = emptyList<Account.Transaction>()
) : Account {
    /**
     * A Gen5Account carries no identity fields, so names, ids and the blocked features become
     * empty strings, which leaves every feature flag enabled. The account ID fills
     * accountLastFour, and pastDue and customerFrozen are always false here.
     */
    constructor(account: Gen5Account) :
    this(
            cipherGuid = "",
            isPrimaryAccount = false,
            cardDisplayName = "",
            cardProductType = "",
            cardArtUrl = account.cardArtLabel,
            partnerId = "",
            accountType = "",
            accountLastFour = account.accountID,
            firstName = "",
            lastName = "",
            paymentInstrumentRefId = "",
            blockedFeatures = "",
            currentBalance = account.accountAmounts.currentBalance,
            availableCredit = account.accountAmounts.availableCredit,
            minPaymentDue = account.accountAmounts.totalMinDue,
            paymentDueDate = account.accountAmounts.paymentDueDate,
            totalCreditLimit = account.accountAmounts.totalCreditLimit,
            cliEligible = account.isCliEligible,
            pastDue = false,
            customerFrozen = false,
            isCardActivationAllowed = account.isCardActivationAllowed,
            isCardActivationRequired = account.isCardActivationRequired,
            isMultiPresentationInstruments = account.isMultiPresentationInstruments,
            transactionHistory = parseGen5Transaction(account.transactions)
    )

    /**
     * Builds a new instance with the current values, so later writes to its var fields leave this
     * object unchanged. The transaction list reference is passed on as is, so both objects share
     * that list.
     */
    fun clone(): Account {
        return CreditAccount(
                this.cipherGuid,
                this.isPrimaryAccount,
                this.cardDisplayName,
                this.cardProductType,
                this.cardArtUrl,
                this.partnerId,
                this.accountType,
                this.accountLastFour,
                this.firstName,
                this.lastName,
                this.paymentInstrumentRefId,
                this.blockedFeatures,
                this.currentBalance,
                this.availableCredit,
                this.minPaymentDue,
                this.paymentDueDate,
                this.totalCreditLimit,
                this.cliEligible,
                this.pastDue,
                this.customerFrozen,
                this.isCardActivationAllowed,
                this.isCardActivationRequired,
                this.isMultiPresentationInstruments,
                this.transactionHistory
        )
    }

    /**
     * The search is case-insensitive and matches the name anywhere in the text. For example, with
     * blockedFeatures ["add_auth"] this returns false, and with "" it returns true. A longer entry
     * that contains the name also counts as a match.
     */
    override val isAddAuthEnabled: Boolean
        get() = !blockedFeatures.contains("ADD_AUTH", ignoreCase = true)

    override val isCardHubEnabled: Boolean
        get() = !blockedFeatures.contains("CARD_HUB", ignoreCase = true)

    override val isDigitalCardEnabled: Boolean
        get() = !blockedFeatures.contains("DIGITAL_CARD", ignoreCase = true)

    override val isLostStolenEnabled: Boolean
        get() = !blockedFeatures.contains("REPORT_LS", ignoreCase = true)

    /**
     * The first argument goes to totalCreditLimit and the second to availableCredit, so swapping
     * them would quietly swap the two amounts.
     */
    fun setAvailableCredit(newTotalCredit: String, newAvailableCredit: String) {
        this.totalCreditLimit = newTotalCredit
        this.availableCredit = newAvailableCredit
    }

    companion object {
        @JvmOverloads
        fun from(jsonObject: JsonObject, guid: String, isPrimaryAccount: Boolean = true): CreditAccount {
            val accountAmountsObject = getJsonObject(jsonObject, "account_amounts")
            val paymentInstrument = getFirstPhysicalCardReferenceId(jsonObject)
            // The array is stored as its JSON text through toString. When the array is null, an
            // empty string is stored instead, which enables every feature.
            val blockedFeatures = getJsonArray(jsonObject, "blocked_features")
            // The arguments are positional up to paymentInstrument.frozen, so they must follow the
            // constructor's order. customerFrozen comes from the chosen payment instrument, and
            // isCardActivationAllowed is always false on this path.
            val creditAccount = CreditAccount(
                    guid,
                    isPrimaryAccount,
                    getStringOrEmpty(jsonObject, "card_display_name"),
                    getStringOrEmpty(jsonObject, "card_product_type"),
                    getStringOrEmpty(jsonObject, "card_art_label"),
                    getStringOrEmpty(jsonObject, "partner_id"),
                    getStringOrEmpty(jsonObject, "account_type"),
                    getStringOrEmpty(jsonObject, "account_last_4"),
                    getStringOrEmpty(jsonObject, "first_name"),
                    getStringOrEmpty(jsonObject, "last_name"),
                    paymentInstrument.referenceId,
                    blockedFeatures?.toString() ?: "",
                    getStringOrEmpty(accountAmountsObject, "current_balance"),
                    getStringOrEmpty(accountAmountsObject, "available_credit"),
                    getStringOrEmpty(accountAmountsObject, "total_min_due"),
                    getStringOrEmpty(accountAmountsObject, "payment_due_date"),
                    getStringOrEmpty(accountAmountsObject, "total_credit_limit"),
                    getBoolean(jsonObject, "cli_eligible", false),
                    getBoolean(jsonObject, "past_due", false),
                    paymentInstrument.frozen,
                    isCardActivationAllowed = false,
                    isCardActivationRequired = getBoolean(jsonObject, "card_activation_required", false),
                    isMultiPresentationInstruments = getBoolean(jsonObject, "multiple_presentation_instruments", false)
            )
            return creditAccount
        }

        /**
         * Despite its name, this returns the whole PaymentInstrument that findPaymentInstrument
         * picks from payment_instruments. The top-level frozen flag, which defaults to false, is
         * passed along with the array.
         */
        private fun getFirstPhysicalCardReferenceId(jsonObject: JsonObject): PaymentInstrument {
            val isFrozen = getBoolean(jsonObject, "frozen", false)
            val jsonArray = jsonObject.getAsJsonArray("payment_instruments")

            return PaymentInstrument.findPaymentInstrument(jsonArray, isFrozen)
        }

        @JvmStatic
        fun parseGen5Transaction(gen5Transactions: List<Gen5Account.Transaction>): List<Account.Transaction> =
                gen5Transactions.map {
                    Account.Transaction(it.date, it.value, it.label)
                }
    }
}
