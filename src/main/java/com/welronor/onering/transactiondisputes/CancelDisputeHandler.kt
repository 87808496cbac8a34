/*
 * Sends a PATCH to the dispute-cancel path through the wrapped HTTP client, passing headerValue to
 * channelIdHeader and sending a body built from the request; the response is never read.
 */
package com.welronor.onering.transactiondisputes

import com.welronor.onering.core.networking.credit.CreditAuthClient
import io.ktor.client.request.patch
import io.ktor.client.request.setBody

object CancelDisputeHandler {
    suspend operator fun invoke(
        client: CreditAuthClient,
        request: CancelDispute,
        headerValue: String
    ) {
        client.client.patch("/v1/credit/billing/disputes/cancel") {
            channelIdHeader(headerValue)
            // Only the account id and its type are unwrapped to their string values; the other
            // fields are copied as they are.
            setBody(
                CancelDisputeRequestBody(
                    accountId = request.accountId.value,
                    accountIdType = request.accountIdType.value,
                    transactionId = request.transactionId,
                    caseId = request.caseId,
                    reason = request.reason
                )
            )
        }
    }
}
