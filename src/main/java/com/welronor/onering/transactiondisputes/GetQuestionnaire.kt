/*
 * Holds the account and the transactions to ask about; GetQuestionnaireHandler copies every field
 * of it, one to one, into the questionnaire request body.
 */
package com.welronor.onering.transactiondisputes

import com.welronor.onering.core.domain.AccountId
import com.welronor.onering.core.domain.AccountIdType

data class GetQuestionnaire(
    val accountId: AccountId,
    val accountIdType: AccountIdType,
    val transactions: List<QuestionnaireTransactionRequest>
) {
    /**
     * All fields pass through unchanged as strings; statementDate and referenceNumber default to
     * null when left out.
     */
    data class QuestionnaireTransactionRequest(
        val id: String,
        val operationId: String,
        val transactionCode: String,
        val date: String,
        val amount: String,
        val statementDate: String? = null,
        val referenceNumber: String? = null
    )
}
