/*
 * Holds a transaction-dispute questionnaire response as nested immutable data classes. It carries
 * a status and operation id, an optional list of questions (each with answers, an alert and an
 * error), and optional lists of regular and pending credit-issued transactions. No logic runs
 * here; callers read the values directly.
 */
package com.welronor.onering.transactiondisputes

/**
 * Only status and operationId are non-null; every nested list and object may be null, so check
 * before iterating.
 */
data class QuestionnaireTransaction(
    val status: Int,
    val operationId: String,
    val questionnaire: List<QuestionnaireData>?,
    val creditIssuedTransactions: CreditIssuedTransactions?
) {

    data class QuestionnaireData(
        val id: String?,
        val questionText: String?,
        val answers: List<AnswerData>?,
        val questionAlert: QuestionAlert?,
        val error : QuestionnaireError?
    ) {

        /**
         * The empty-list default for answerOptions applies only when that argument is omitted; an
         * explicit null is still accepted.
         */
        data class AnswerData(
            val placeHolder: String?,
            val fieldType: FieldType?,
            val type: String?,
            val isEligibleForPartialAmount: Boolean?,
            val startDate: String?,
            val endDate: String?,
            val excludedDates: String?,
            val answerOptions: List<AnswerOptions>? = emptyList()
        ) {
            data class AnswerOptions(
                val nextQuestionId: String?,
                val answerId: String?,
                val answerOption: String?,
                val disputeReason: String?,
                val additionalContent: Boolean?,
                val script: String?,
                val metaData: List<MetaData>?
            )
        }
        data class QuestionAlert(
            val helperText: String?,
            val alertType: String?
        )
        /**
         * The error's top-level code and message can sit beside a nullable list of business
         * errors, each with its own code and message.
         */
        data class QuestionnaireError(
            val code: String?,
            val message: String?,
            val businessError: List<BusinessError>?
        ){
            data class BusinessError(
                val code: String?,
                val message: String?
            )
        }
    }

    data class CreditIssuedTransactions(
        val regularTransactions: List<RegularTransaction>?,
        val pendingTransactions: List<PendingTransaction>?
    ) {
        /**
         * RegularTransaction and PendingTransaction share identical fields but are distinct types,
         * so equals never matches one against the other; amount and date are Strings and need
         * parsing before any arithmetic or ordering.
         */
        data class RegularTransaction(
            val id: String?,
            val transactionCode: String?,
            val date: String?,
            val amount: String?,
            val transactionDescription: String?,
            val merchantName: String?
        )
        data class PendingTransaction(
            val id: String?,
            val transactionCode: String?,
            val date: String?,
            val amount: String?,
            val transactionDescription: String?,
            val merchantName: String?
        )
    }
}
