package com.welronor.onering.accountservicing

import com.welronor.onering.core.domain.LOCAccount
import com.welronor.onering.core.networking.credit.CreditAuthClient
import com.welronor.onering.core.networking.credit.TrackingId
import com.welronor.onering.core.networking.credit.accountIdParameter
import com.welronor.onering.core.networking.credit.accountIdTypeParameter
import com.welronor.onering.core.networking.credit.trackingIdHeader
import io.ktor.client.call.body
import io.ktor.client.request.get

object GetCreditAccountHandler {
    /**
     * Each call sends a fresh tracking id. Errors from the request or from reading the body are
     * not caught here and reach the caller.
     */
    suspend operator fun invoke(
        client: CreditAuthClient,
        request: GetCreditAccount,
    ): LOCAccount {
        val response = client.client
            .get(
                urlString = "v2/credit/accounts/summary",
                block = {
                    trackingIdHeader(TrackingId.create())
                    accountIdParameter(request.accountId)
                    accountIdTypeParameter(request.accountIdType)
                },
            )

        // The summary response does not carry the account identifiers, so copy them from the request.
        val responseBody = response.body<AccountSummaryResponseBody>().apply {
            accountInfo.accountId = request.accountId
            accountInfo.accountIdType = request.accountIdType
        }

        // The identifiers are set above before conversion, so the returned account carries the
        // requested ones.
        return responseBody.toLOCAccount()
    }
}
