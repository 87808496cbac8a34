/*
 * Describes one credit account through read-only card, balance, due-date and feature-flag
 * properties, a transaction list, and two flags that can be changed in place. Derived flags
 * compare accountType with fixed card-type codes. parseSnapshotData wraps each result of
 * Gen5Account.parseMultiAccounts in a CreditAccount.
 */
package com.obrito.plugin.model

import com.google.gson.JsonObject

/**
 * Representation of account information.
 */
interface Account {

    data class Transaction(val date: String, val value: String, val label: String)

    val cardDisplayName: String
    val accountLastFour: String
    val cardProductType: String
    val currentBalance: String
    val availableCredit: String
    val accountType: String
    /**
     * minPaymentDue and paymentDueDate are the only nullable values here, so callers must handle
     * an absent due amount or date.
     */
    val minPaymentDue: String?
    val paymentDueDate: String?
    val pastDue: Boolean
    var customerFrozen: Boolean
    var isCardActivationAllowed: Boolean
    val firstName: String
    val lastName: String
    val cliEligible: Boolean
    val paymentInstrumentRefId: String
    val totalCreditLimit: String
    val cardArtUrl: String
    val isCardActivationRequired: Boolean
    val transactionHistory: List<Transaction>
    val isMultiPresentationInstruments: Boolean
    val isCardHubEnabled: Boolean
    val isDigitalCardEnabled: Boolean
    val partnerId: String
    val isAddAuthEnabled: Boolean

    val isLostStolenEnabled: Boolean

    /**
     * Simply mirrors cliEligible, as isPastDue mirrors pastDue.
     */
    val isCliEligible: Boolean get() = cliEligible
    /**
     * Case-insensitive exact match against each entry of the comma-joined list, so both "dualcard" and
     * "DUAL_CARD" count as dual card.
     */
    val isDualCard: Boolean get() = DUAL_CARD_TYPE.split(',').any { it.equals(this.accountType, true) }
    val isPastDue: Boolean get() = pastDue
    /**
     * Like the dual-card check, this needs an exact match, ignoring case.
     */
    val isPlccCard: Boolean get() = PLCC_CARD_TYPE.equals(this.accountType, true)

    companion object {
        const val DUAL_CARD_TYPE = "dualcard,dual_card"
        const val PLCC_CARD_TYPE = "plcc"

        @JvmStatic
        fun parseSnapshotData(jsonObject: JsonObject): List<Account> {
            val accountList = mutableListOf<Account>()
            // Any Throwable from parsing or wrapping is swallowed, so accounts already added are
            // still returned, and bad input gives an empty list instead of an exception.
            try {
                for (account in Gen5Account.parseMultiAccounts(jsonObject)) {
                    accountList.add(CreditAccount(account))
                }
            } catch (_: Throwable) {
            }
            return accountList
        }
    }

}
