/*
 * Fetches an account's product features with one GET through the CreditAuthClient's underlying
 * client. The reply is decoded as AccountFeaturesResponseBody and flattened into AccountFeatures
 * by toAccountFeatures. Each call sends a newly created tracking id along with the account id and
 * id type taken from GetAccountFeatures.
 */
package com.welronor.onering.accountservicing

import com.welronor.onering.core.networking.credit.CreditAuthClient
import com.welronor.onering.core.networking.credit.TrackingId
import com.welronor.onering.core.networking.credit.accountIdParameter
import com.welronor.onering.core.networking.credit.accountIdTypeParameter
import com.welronor.onering.core.networking.credit.trackingIdHeader
import io.ktor.client.call.body
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.http.HttpMethod

internal object GetAccountFeaturesHandler {
    suspend operator fun invoke(
        client: CreditAuthClient,
        request: GetAccountFeatures,
    ): AccountFeatures {
        // Nothing is caught here, so any failure in sending the request or decoding the body
        // propagates to the caller.
        val bodyResponse = client.client.request {
            url("v1/utility/account-management/product/features")
            trackingIdHeader(TrackingId.create())
            accountIdParameter(request.accountId)
            accountIdTypeParameter(request.accountIdType)
            method = HttpMethod.Get
        }.body<AccountFeaturesResponseBody>()

        return bodyResponse.toAccountFeatures()
    }
}
