/*
 * Fetches the payment methods for one account through the credit client's HTTP client and turns
 * the decoded response body into domain payment accounts. The request supplies only the account id
 * and its id type.
 */
package com.welronor.onering.payments

import com.welronor.onering.core.domain.PaymentAccount
import com.welronor.onering.core.networking.credit.CreditAuthClient
import com.welronor.onering.core.networking.credit.TrackingId
import com.welronor.onering.core.networking.credit.accountIdParameter
import com.welronor.onering.core.networking.credit.accountIdTypeParameter
import com.welronor.onering.core.networking.credit.trackingIdHeader
import io.ktor.client.call.body
import io.ktor.client.request.get

internal object GetPaymentAccountsHandler {

    suspend operator fun invoke(
        client: CreditAuthClient,
        request: GetPaymentAccounts
    ): List<PaymentAccount> {
        val response = client.client.get("/v1/credit/billing/payments/methods") {
            // A fresh tracking id is created on each call.
            trackingIdHeader(TrackingId.create())
            accountIdParameter(request.accountId)
            accountIdTypeParameter(request.accountIdType)

            // The bank channel filter is fixed here and is not taken from the request.
            url.parameters.append("bankChannel", "DIGITAL")
        }.body<GetPaymentMethodsResponseBody>()

        return response.toPaymentAccounts()
    }
}
