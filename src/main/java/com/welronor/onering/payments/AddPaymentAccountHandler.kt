/*
 * Posts a new bank account to pay from, built from the request's ids, numbers, account type and
 * nickname, and reads the new payment method's id from the JSON reply. On a 422 the reply body is
 * decoded for its first business error code, which AddPaymentAccountError.fromCode maps to an
 * error whose message and name go into a new Unprocessable.
 */
package com.welronor.onering.payments

import com.welronor.onering.core.networking.ResponseError
import com.welronor.onering.core.networking.credit.CreditAuthClient
import com.welronor.onering.core.networking.credit.TrackingId
import com.welronor.onering.core.networking.credit.trackingIdHeader
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.json.Json

/**
 * Ignores unknown keys so extra fields in the error body do not stop decoding.
 */
private val json = Json { ignoreUnknownKeys = true }

internal object AddPaymentAccountHandler {
    /**
     * Adds a bank account to pay from and returns its id. A 422 is rethrown with the
     * AddPaymentAccountError of its first business error code (an unknown code throws a bare
     * Unprocessable).
     */
    suspend operator fun invoke(client: CreditAuthClient, request: AddPaymentAccount): String = try {
        // The value of the whole try expression is this id; the catch branch always throws.
        client.client.post(Url.Path.PAYMENT_METHODS) {
            contentType(ContentType.Application.Json)
            trackingIdHeader(TrackingId.create())
            setBody(
                AddPaymentMethodRequestBody(
                    accountId = request.accountId.value,
                    accountIdType = request.accountIdType.value,
                    paymentMethod = AddPaymentMethodRequestBody.PaymentMethod(
                        accountNumber = request.accountNumber,
                        routingNumber = request.routingTransitNumber,
                        type = request.accountType.name,
                        nickname = request.nickname,
                    ),
                )
            )
        }.body<AddPaymentMethodResponseBody>().paymentMethod.id
    } catch (unprocessable: ResponseError.Unprocessable) {
        // A missing body, a body that does not decode, or no business errors all pass an empty
        // code to fromCode.
        val error = AddPaymentAccountError.fromCode(
            unprocessable.body
                ?.let { runCatching { json.decodeFromString<AddPaymentAccountUnprocessableResponseBody>(it) }.getOrNull() }
                ?.businessErrors?.firstOrNull()?.code.orEmpty()
        )
        // A new exception replaces the caught one, and the caught one is not attached as its
        // cause.
        throw ResponseError.Unprocessable(error.msg, error.name)
    }
}
