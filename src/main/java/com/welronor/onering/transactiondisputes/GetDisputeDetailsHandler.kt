/*
 * Fetches the dispute cases for one account. It sends a GET to the disputes cases path with the
 * channel header and the account ID and ID type parameters, using the HTTP client held by
 * CreditAuthClient. It then reads the reply into a DisputeDetailsResponseBody and maps that into a
 * list of DisputeDetails.
 */
package com.welronor.onering.transactiondisputes

import com.welronor.onering.core.networking.credit.CreditAuthClient
import com.welronor.onering.core.networking.credit.accountIdParameter
import com.welronor.onering.core.networking.credit.accountIdTypeParameter
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.url

object GetDisputeDetailsHandler {
    suspend operator fun invoke(client: CreditAuthClient, request: GetDisputeDetails, headerValue: String): List<DisputeDetails> {
        val response: DisputeDetailsResponseBody =
            client.client.get {
                url("/v1/credit/billing/disputes/cases")
                channelIdHeader(headerValue)
                accountIdParameter(request.accountId)
                accountIdTypeParameter(request.accountIdType)
            }.body()

        return response.toDisputeDetails()
    }
}
