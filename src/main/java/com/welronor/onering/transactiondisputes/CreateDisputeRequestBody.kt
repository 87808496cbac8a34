/*
 * Models the JSON body for creating a dispute over one or more transactions, with nested
 * serializable classes for each transaction, its questionnaire entries and their answer objects.
 */
package com.welronor.onering.transactiondisputes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CreateDisputeRequestBody(
    @SerialName("cipher.accountId") val cipherAccountId: String,
    val accountIdType: String,
    val transactions: List<Transaction>
) {
    @Serializable
    data class Transaction(
        val id: String,
        val operationId: String,
        val amount: String,
        val amountInDispute: String,
        val disputeReason: String,
        val questionnaire: List<Questionnaire>,
    ) {
        @Serializable
        data class Questionnaire(
            val id: String,
            val questionText: String,
            val answer: List<String>,
            val answers: List<Answer>
        ) {
            @Serializable
            data class Answer(
                val id: String,
                val text: String
            )
        }
    }
}
