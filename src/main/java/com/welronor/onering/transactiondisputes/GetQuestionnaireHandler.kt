/*
 * Asks the credit dispute service for questionnaires covering a set of transactions and returns
 * them as domain objects. The invoke operator posts JSON on the Ktor client held by
 * CreditAuthClient, copying each GetQuestionnaire transaction into the request body in the same
 * order. It reads the reply as GetQuestionnaireTransactionResponseBody and hands it to
 * toQuestionnaireTransaction, so that conversion decides the shape of the result.
 */
package com.welronor.onering.transactiondisputes

import com.welronor.onering.core.networking.credit.CreditAuthClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

object GetQuestionnaireHandler {

    /**
     * Being a suspend operator, this is called as GetQuestionnaireHandler(client, request,
     * headerValue) from a coroutine; it returns only after the whole response has been read and
     * converted.
     */
    suspend operator fun invoke(
        client: CreditAuthClient,
        request: GetQuestionnaire,
        headerValue: String
    ): List<QuestionnaireTransaction> {
        val response = client.client.post("/v1/credit/billing/disputes/questionnaire") {
            contentType(ContentType.Application.Json)
            channelIdHeader(headerValue)
            // The account id's value is sent under the name cipherAccountId, and the body holds
            // exactly as many transactions as request.transactions, with none dropped or merged.
            setBody(
                GetQuestionnaireTransactionRequestBody(
                    cipherAccountId = request.accountId.value,
                    accountIdType = request.accountIdType.value,
                    transactions = request.transactions.map { transaction ->
                        GetQuestionnaireTransactionRequestBody.TransactionRequest(
                            id = transaction.id,
                            operationId = transaction.operationId,
                            transactionCode = transaction.transactionCode,
                            date = transaction.date,
                            amount = transaction.amount,
                            statementDate = transaction.statementDate,
                            referenceNumber = transaction.referenceNumber
                        )
                    }
                )
            )
        }.body<GetQuestionnaireTransactionResponseBody>()
        return response.toQuestionnaireTransaction()
    }
}
