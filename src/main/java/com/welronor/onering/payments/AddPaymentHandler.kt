/*
 * Posts a scheduled payment as JSON with a new tracking id, taking its date as the New York
 * calendar day, and returns the response's payment id. On a 422 it decodes the error body
 * leniently to pick an AddPaymentError and rethrows with its message.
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
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime

/**
 * A region id, not a fixed offset, so daylight saving shifts the conversion.
 */
const val ESTZoneId = "America/New_York"

/**
 * Ignores unknown keys so extra fields in error bodies don't fail decoding.
 */
private val json = Json { ignoreUnknownKeys = true }

internal object AddPaymentHandler {
    /**
     * Schedules a payment on its Eastern-time date and returns the payment id. A 422 is rethrown
     * with the AddPaymentError of its first business error code.
     */
    suspend operator fun invoke(client: CreditAuthClient, request: AddPayment): String = try {
        client.client.post(Url.Path.PAYMENTS) {
            contentType(ContentType.Application.Json)
            trackingIdHeader(TrackingId.create())
            setBody(
                AddPaymentRequestBody(
                    accountId = request.accountId.value,
                    accountIdType = request.accountIdType.value,
                    amount = request.amount.value,
                    date = request.date.toEasternTimeZoneLocalDate().toString(),
                    paymentMethod = AddPaymentRequestBody.PaymentMethod(request.paymentAccountId),
                )
            )
        }.body<AddPaymentResponseBody>().paymentId.orEmpty()
    } catch (unprocessable: ResponseError.Unprocessable) {
        // A missing body, undecodable JSON, empty list or null code all reduce to an empty code
        // and so GENERIC_ERROR; only the first business error counts.
        val error = AddPaymentError.fromCode(
            unprocessable.body
                ?.let { runCatching { json.decodeFromString<AddPaymentUnprocessableResponseBody>(it) }.getOrNull() }
                ?.businessErrors?.firstOrNull()?.code.orEmpty()
        )
        // Other exceptions, including other ResponseErrors, are not caught and propagate
        // unchanged.
        throw ResponseError.Unprocessable(error.msg, error.name)
    }
}

/**
 * Converts the instant, not the wall-clock fields: 01:00 UTC is 20:00 or 21:00 in New York, so the
 * date falls one day earlier.
 */
fun ZonedDateTime.toEasternTimeZoneLocalDate(): LocalDate =
    withZoneSameInstant(ZoneId.of(ESTZoneId)).toLocalDate()
