/*
 * Describes, for kotlinx.serialization, the body returned when dispute questionnaires are fetched
 * for transactions. Each transaction entry carries a status, an operation id, its list of
 * questions, any credited transactions split into regular and pending, and an optional error.
 * Questions hold answers, and answers hold options whose nextQuestionId refers to another
 * question's id, so a client follows those ids to move through the questions. Most leaf fields are
 * nullable.
 */
package com.welronor.onering.transactiondisputes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The transactions property is non-null and has no default, so a body without it fails to decode.
 */
@Serializable
data class GetQuestionnaireTransactionResponseBody(val transactions: List<QuestionnaireTransaction>) {

    /**
     * status, operationId and questionnaire have no defaults and are non-null, so every entry must
     * supply them, while creditIssuedTransactions and error may be null.
     */
    @Serializable
    data class QuestionnaireTransaction(
        val status: Int,
        val operationId: String,
        val questionnaire: List<Questionnaire>,
        val creditIssuedTransactions: CreditIssuedTransactions?,
        val error: QuestionnaireTransactionError?
    ) {

        @Serializable
        data class CreditIssuedTransactions(
            val regularTransactions: List<RegularTransaction>?,
            val pendingTransactions: List<PendingTransaction>?
        ) {

            /**
             * Pending and regular transactions share the same fields but stay separate types, with
             * amount and date kept as raw strings.
             */
            @Serializable
            data class PendingTransaction(
                val id: String?,
                val transactionCode: String?,
                val date: String?,
                val amount: String?,
                val transactionDescription: String?,
                val merchantName: String?
            )

            @Serializable
            data class RegularTransaction(
                val id: String?,
                val transactionCode: String?,
                val date: String?,
                val amount: String?,
                val transactionDescription: String?,
                val merchantName: String?
            )
        }

        @Serializable
        data class Questionnaire(
            val id: String?,
            val questionText: String?,
            val questionAlert: QuestionAlert?,
            val answers: List<QuestionnaireAnswer>?
        ) {
            @Serializable
            data class QuestionAlert(
                val helperText: String?,
                val alertType: String?
            )

            /**
             * startDate, endDate and excludedDates stay strings, and no date parsing happens in
             * this model.
             */
            @Serializable
            data class QuestionnaireAnswer(
                val placeHolder: String?,
                val fieldType: String?,
                val type: String?,
                val startDate: String?,
                val endDate: String?,
                val excludedDates: String?,
                val isEligibleForPartialAmount: Boolean?,
                val answerOptions: List<AnswerOptions>?
            ) {

                /**
                 * metaData is read from the JSON key metadata and decoded through
                 * MetaDataListSerializer instead of the default list serializer.
                 */
                @Serializable
                data class AnswerOptions(
                    val nextQuestionId: String?,
                    val answerId: String?,
                    val answerOption: String?,
                    val disputeReason: String?,
                    val additionalContent: Boolean?,
                    val script: String?,
                    @SerialName("metadata")
                    @Serializable(with = MetaDataListSerializer::class)
                    val metaData: List<MetaData>?
                )
            }
        }

        /**
         * debugInfo and businessError fall back to empty collections when their keys are absent,
         * but an explicit JSON null still yields null.
         */
        @Serializable
        data class QuestionnaireTransactionError(
            val code: String?,
            val message: String?,
            val trackingId: String?,
            val documentationUrl: String?,
            val remediationInfo: String?,
            val transient: Boolean?,
            val debugInfo: Map<String, String>? = emptyMap(),
            val businessError: List<BusinessError>? = emptyList()
        ) {
            @Serializable
            data class BusinessError(
                val code: String?,
                val message: String?
            )
        }
    }
}
