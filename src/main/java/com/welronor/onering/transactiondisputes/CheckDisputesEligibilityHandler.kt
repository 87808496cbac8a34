/*
 * Sends a CheckDisputesEligibility as a JSON POST through the Ktor client inside CreditAuthClient
 * and returns one eligibility result for each transaction in the response. The function suspends
 * until the response body is read, and errors from the request or from decoding are not caught
 * here.
 */
package com.welronor.onering.transactiondisputes

import com.welronor.onering.core.networking.credit.CreditAuthClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType

object CheckDisputesEligibilityHandler {
    suspend operator fun invoke(client: CreditAuthClient, request: CheckDisputesEligibility, headerValue: String): List<TransactionEligibilityResponse> {
        val response = client.client.post {
            url("/v1/credit/billing/disputes/eligible-transactions")
            contentType(ContentType.Application.Json)
            // headerValue is used only here and is passed to channelIdHeader.
            channelIdHeader(headerValue)
            // The account id and its type are sent as their value fields, and the transactions are
            // mapped in list order.
            setBody(
                CheckDisputesEligibilityRequestBody(
                    request.accountId.value,
                    request.accountIdType.value,
                    request.transactions.map {
                        CheckDisputesEligibilityRequestBody.TransactionRequest(
                            id = it.id,
                            operationId = it.operationId,
                            date = it.date,
                            amount = it.amount,
                            statementDate = it.statementDate,
                            referenceNumber = it.referenceNumber
                        )
                    }
                )
            )
        }

        // Decodes the whole body first, so the result follows the response's transaction order,
        // not the request's.
        return response.body<CheckDisputesEligibilityResponseBody>().toTransactionsResponse()
    }
}
