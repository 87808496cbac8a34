/*
 * Sends a create-dispute request over HTTP and returns the result as a Dispute. invoke builds a
 * POST to the dispute cases path on the client's inner HTTP client and copies the CreateDispute
 * model field by field into CreateDisputeRequestBody, including each transaction, its
 * questionnaire and each answer option. It sends that as JSON, decodes the reply as
 * CreateDisputeResponseBody and converts it with toDispute. The object keeps no state, so the
 * caller passes the client and header value on every call.
 */
package com.welronor.onering.transactiondisputes

import com.welronor.onering.core.networking.credit.CreditAuthClient
import io.ktor.client.call.body
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType

public object CreateDisputeHandler {

    /**
     * As an operator, this is called as CreateDisputeHandler(client, request, headerValue). It
     * suspends until the reply is received and decoded, and it catches nothing, so exceptions from
     * sending or decoding reach the caller.
     */
    public suspend operator fun invoke(
        client: CreditAuthClient,
        request: CreateDispute,
        headerValue: String,
    ): Dispute {
        val response = client.client.prepareRequest {
            url("/v1/credit/billing/disputes/cases")
            contentType(ContentType.Application.Json)
            // headerValue is passed unchanged to channelIdHeader.
            channelIdHeader(headerValue)
            // Wire names differ from the model: accountId is sent as cipher.accountId and
            // disputedReason as disputeReason.
            setBody(
                CreateDisputeRequestBody(
                    cipherAccountId = request.accountId.value,
                    accountIdType = request.accountIdType.value,
                    transactions = request.transactions.map { transaction ->
                        CreateDisputeRequestBody.Transaction(
                            id = transaction.id,
                            operationId = transaction.operationId,
                            amount = transaction.amount,
                            amountInDispute = transaction.amountInDispute,
                            disputeReason = transaction.disputedReason,
                            questionnaire = transaction.questionnaire.map { questionnaire ->
                                CreateDisputeRequestBody.Transaction.Questionnaire(
                                    id = questionnaire.id,
                                    questionText = questionnaire.questionText,
                                    answer = questionnaire.answer,
                                    answers = questionnaire.answers.map { answerOption ->
                                        CreateDisputeRequestBody.Transaction.Questionnaire.Answer(
                                            id = answerOption.id,
                                            text = answerOption.text,
                                        )
                                    }
                                )
                            }
                        )
                    }
                )
            )
            // Setting the method after the body has no effect on the result, because the whole
            // builder runs before execute sends the request.
            method = HttpMethod.Post
        }.execute()

        // The reply is decoded here without any check of its status code.
        val body = response.body<CreateDisputeResponseBody>()
        return body.toDispute()
    }

}
