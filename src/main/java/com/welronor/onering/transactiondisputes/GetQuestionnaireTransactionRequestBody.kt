/*
 * Describes a serializable request body that pairs an account identifier and its type with a list
 * of transactions, each encoded by the nested TransactionRequest class.
 */
package com.welronor.onering.transactiondisputes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The account id is serialized under the key "cipher.accountId" rather than its property name.
 */
@Serializable
data class GetQuestionnaireTransactionRequestBody(
    @SerialName("cipher.accountId")
    val cipherAccountId: String,
    val accountIdType: String,
    val transactions: List<TransactionRequest>) {

    /**
     * Every field is a string, and only statementDate and referenceNumber may be null.
     */
    @Serializable
    data class TransactionRequest(
        val id: String,
        val operationId: String,
        val transactionCode: String,
        val date: String,
        val amount: String,
        val statementDate: String?,
        val referenceNumber: String?
        )
}
