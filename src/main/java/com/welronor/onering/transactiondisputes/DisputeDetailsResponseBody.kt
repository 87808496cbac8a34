/*
 * Models a dispute-details response as nested serializable data classes: a list of cases, each
 * case holding transactions, and each transaction holding questionnaire entries with their
 * answers. kotlinx.serialization maps JSON keys to these property names.
 */
package com.welronor.onering.transactiondisputes

import kotlinx.serialization.Serializable

/**
 * No property has a default or a nullable type, so decoding fails if any key is missing or null.
 */
@Serializable
data class DisputeDetailsResponseBody(
    val disputeDetails: List<DisputeDetail>
) {
    @Serializable
    data class DisputeDetail(
        val caseId: String,
        val caseStatus: String,
        val caseStatusDescription: String,
        val flagIconColor: String,
        val backgroundColor: String,
        val transactions: List<DisputeDetailsTransaction>,
    ) {
        @Serializable
        data class DisputeDetailsTransaction(
            val disputeReason: String,
            val id: String,
            val status: String,
            val transactionDate: String,
            val amountInDispute: String,
            val merchantName: String,
            val questionnaire: List<TransactionQuestionnaire>,
            val requestClosedDate: String,
            val requestCreationDate: String,
            val requestLastWorkedDate: String,
            val isCancelSubmitted: Boolean,
        ) {
            @Serializable
            data class TransactionQuestionnaire(
                val id: String,
                val questionText: String,
                val answer: List<String>,
                val answers: List<QuestionnaireAnswer>
            ) {
                @Serializable
                data class QuestionnaireAnswer(
                    val id: String,
                    val text: String
                )
            }
        }
    }
}
