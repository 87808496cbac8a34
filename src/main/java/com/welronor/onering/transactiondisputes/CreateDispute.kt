/*
 * Immutable data for a dispute request: one account, given by id and id type, and the transactions
 * being disputed, each with string amounts, a reason and nested questionnaire entries.
 */
package com.welronor.onering.transactiondisputes

import com.welronor.onering.core.domain.AccountId
import com.welronor.onering.core.domain.AccountIdType

data class CreateDispute(
    val accountId: AccountId,
    val accountIdType: AccountIdType,
    val transactions: List<DisputedTransactions>
) {
    data class DisputedTransactions(
        val id: String,
        val operationId: String,
        val amount: String,
        val amountInDispute: String,
        val disputedReason: String,
        val questionnaire: List<Questionnaire>
    ) {
        /**
         * Each question keeps both plain string answers and structured Answer entries with their
         * own id and text, and nothing here ties the two lists together.
         */
        data class Questionnaire(
            val id: String,
            val questionText: String,
            val answer: List<String>,
            val answers:List<Answer>
        ) {
            data class Answer(
                val id:String,
                val text:String
            )
        }
    }
}
