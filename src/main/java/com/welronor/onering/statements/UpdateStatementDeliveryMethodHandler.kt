/*
 * Changes how an account's statements are delivered, using an authenticated JSON PUT to the
 * enrollment path. The body carries the account id, its id type and the delivery method's enum
 * name, and each call gets a new tracking id. A 422 reply is parsed leniently and rethrown with
 * the message and code of its first business error, plus the raw body. Only Unprocessable is
 * caught, so any other failure propagates unchanged.
 */
package com.welronor.onering.statements

import com.welronor.onering.core.networking.ResponseError
import com.welronor.onering.core.networking.credit.CreditAuthClient
import com.welronor.onering.core.networking.credit.TrackingId
import com.welronor.onering.core.networking.credit.trackingIdHeader
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.json.Json

/**
 * Lenient parser: fields in the error body that the response type lacks are skipped instead of
 * failing the decode.
 */
private val json = Json { ignoreUnknownKeys = true }

internal object UpdateStatementDeliveryMethodHandler {
    /**
     * Sets how the account's statements are delivered. A 422 is rethrown with the code and
     * message of its first business error.
     */
    suspend operator fun invoke(client: CreditAuthClient, request: UpdateStatementDeliveryMethod) {
        try {
            client.client.put(Url.Path.ENROLL) {
                // Declares the body as JSON before setBody supplies the request object.
                contentType(ContentType.Application.Json)
                trackingIdHeader(TrackingId.create())
                setBody(
                    EnrollmentRequestBody(
                        accountId = request.account.id,
                        accountIdType = request.account.idType,
                        enrollmentType = request.statementDeliveryMethod.name,
                    )
                )
            }
        } catch (unprocessable: ResponseError.Unprocessable) {
            // Null when the body is absent, cannot be parsed or has no business errors; the
            // rethrown error then has a null message and code.
            val error = unprocessable.body
                ?.let { runCatching { json.decodeFromString<UnprocessableResponseBody>(it) }.getOrNull() }
                ?.businessErrors?.firstOrNull()
            // Unlike the payment-account delete, this keeps the server's raw body on the rethrown
            // error.
            throw ResponseError.Unprocessable(error?.message, error?.code, unprocessable.body)
        }
    }
}
