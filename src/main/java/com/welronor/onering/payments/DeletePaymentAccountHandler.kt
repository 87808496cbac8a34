/*
 * Deletes one saved payment account with an authenticated DELETE and turns a 422 reply into a
 * typed error. The request URL is the payment-methods path plus the account id as its last
 * segment, with a fresh tracking id header and the account id and its id type as parameters. On
 * Unprocessable the body is parsed leniently, and its first business error code is mapped and
 * rethrown with the mapped error's message and name. Only Unprocessable is caught, so any other
 * failure propagates unchanged.
 */
package com.welronor.onering.payments

import com.welronor.onering.core.networking.ResponseError
import com.welronor.onering.core.networking.credit.CreditAuthClient
import com.welronor.onering.core.networking.credit.TrackingId
import com.welronor.onering.core.networking.credit.accountIdParameter
import com.welronor.onering.core.networking.credit.accountIdTypeParameter
import com.welronor.onering.core.networking.credit.trackingIdHeader
import io.ktor.client.request.delete
import io.ktor.http.appendPathSegments
import kotlinx.serialization.json.Json

/**
 * Lenient parser: fields in the error body that the response type lacks are skipped instead of
 * failing the decode.
 */
private val json = Json { ignoreUnknownKeys = true }

internal object DeletePaymentAccountHandler {
    /**
     * Removes a bank account. A 422 (a payment or autopay still uses it) is rethrown with the
     * DeletePaymentAccountError of its first business error code.
     */
    suspend operator fun invoke(client: CreditAuthClient, request: DeletePaymentAccount) {
        try {
            client.client.delete(Url.Path.PAYMENT_METHODS) {
                // The payment account id becomes the final path segment after the payment-methods
                // path.
                url.appendPathSegments(request.paymentAccountId)
                trackingIdHeader(TrackingId.create())
                accountIdParameter(request.accountId)
                accountIdTypeParameter(request.accountIdType)
            }
        } catch (unprocessable: ResponseError.Unprocessable) {
            // A missing body, a body that fails to parse, or an empty business error list all pass
            // an empty string to fromCode.
            val error = DeletePaymentAccountError.fromCode(
                unprocessable.body
                    ?.let { runCatching { json.decodeFromString<DeletePaymentAccountUnprocessableResponseBody>(it) }.getOrNull() }
                    ?.businessErrors?.firstOrNull()?.code.orEmpty()
            )
            // The rethrown error carries the mapped error's own message and name, and the server's
            // raw body is not kept on it.
            throw ResponseError.Unprocessable(error.msg, error.name)
        }
    }
}
