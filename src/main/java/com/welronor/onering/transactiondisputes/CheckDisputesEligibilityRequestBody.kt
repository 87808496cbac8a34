/*
 * Serializable payload holding an account identifier, its type and a list of transactions, encoded
 * by kotlinx.serialization.
 */
package com.welronor.onering.transactiondisputes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The account id is written under the JSON key "cipher.accountId"; other properties keep their
 * Kotlin names.
 */
@Serializable
data class CheckDisputesEligibilityRequestBody(
    @SerialName("cipher.accountId") val cipherAccountId: String,
    val accountIdType: String,
    val transactions: List<TransactionRequest>,
) {
    /**
     * Every field, amount and dates included, is a plain String, encoded as a JSON string.
     */
    @Serializable
    data class TransactionRequest(
        val id: String,
        val operationId: String,
        val date: String,
        val amount: String,
        val statementDate: String,
        val referenceNumber: String,
    )
}
