/*
 * Holds the input for a dispute-eligibility check: one account, given by its id and id type, and
 * the transactions to check for it.
 */
package com.welronor.onering.transactiondisputes

import com.welronor.onering.core.domain.AccountId
import com.welronor.onering.core.domain.AccountIdType

data class CheckDisputesEligibility(
    val accountId: AccountId,
    val accountIdType: AccountIdType,
    val transactions: List<Transaction>
) {
    /**
     * The handler copies each of these string fields unchanged into the outgoing request body.
     */
    data class Transaction(
        val id: String,
        val operationId: String,
        val date: String,
        val amount: String,
        val statementDate: String,
        val referenceNumber: String,
    )
}
