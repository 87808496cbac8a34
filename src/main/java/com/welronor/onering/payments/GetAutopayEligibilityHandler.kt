/*
 * Fetches autopay eligibility for an account from the credit billing service. One GET request is
 * built with a fresh tracking id, the account's wrapped id and id type, and a type=AUTOPAY query
 * filter. It is sent through the client held by CreditAuthClient, and the JSON body is decoded and
 * reduced by toAutopayEligibility.
 */
package com.welronor.onering.payments

import com.welronor.onering.core.domain.Account
import com.welronor.onering.core.domain.AccountId
import com.welronor.onering.core.domain.AccountIdType
import com.welronor.onering.core.domain.AutopayEligibility
import com.welronor.onering.core.networking.credit.CreditAuthClient
import com.welronor.onering.core.networking.credit.accountIdParameter
import com.welronor.onering.core.networking.credit.accountIdTypeParameter
import com.welronor.onering.core.networking.credit.trackingIdHeader
import com.welronor.onering.core.networking.credit.TrackingId
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod

object GetAutopayEligibilityHandler {
    suspend operator fun invoke(
        client: CreditAuthClient,
        account: Account
    ): AutopayEligibility {
        // Each call builds and executes its own statement, so nothing is shared between calls.
        val response = HttpStatement(
            HttpRequestBuilder().apply {
                // The path is set first because setting the URL from a string re-parses it and can
                // replace query parameters appended before it.
                url("/v1/credit/billing/payments/eligibility")
                url.parameters.append("type", "AUTOPAY")
                trackingIdHeader(TrackingId.create())
                accountIdParameter(AccountId(account.id))
                accountIdTypeParameter(AccountIdType(account.idType))
                method = HttpMethod.Get
            },
            client.client
        ).execute()
        return response.body<GetAutopayEligibilityResponseBody>().toAutopayEligibility()
    }
}
