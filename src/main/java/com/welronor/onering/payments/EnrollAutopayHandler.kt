/*
 * Enrolls an account in autopay with one PUT request. The request's fields are copied into a JSON
 * body with enrollment fixed to true. The response body is read as nullable, so an empty reply
 * still reaches toAutopayStatus, which turns it into an AutopayStatus.
 */
package com.welronor.onering.payments

import com.welronor.onering.core.domain.AutopayStatus
import com.welronor.onering.core.networking.credit.CreditAuthClient
import com.welronor.onering.core.networking.credit.TrackingId
import com.welronor.onering.core.networking.credit.trackingIdHeader
import io.ktor.client.call.bodyNullable
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType

internal object EnrollAutopayHandler {
    /**
     * As an operator, invoke lets callers write EnrollAutopayHandler(client, request) like a plain
     * suspend function.
     */
    suspend operator fun invoke(
        client: CreditAuthClient,
        request: EnrollAutopay,
    ): AutopayStatus =
        client.client
            .request("/v1/credit/billing/payments/autopay") {
                contentType(ContentType.Application.Json)
                // Each call creates a new tracking id, so retries are not tied together by a
                // shared header.
                trackingIdHeader(TrackingId.create())
                setBody(
                    EnrollAutopayRequestBody(
                        accountId = request.accountId.value,
                        accountIdType = request.accountIdType.value,
                        enrollment = true,
                        paymentOption = request.paymentOption.toString(),
                        paymentAmount = request.paymentAmount,
                        paymentMethod =
                            EnrollAutopayRequestBody.PaymentMethod(
                                id = request.paymentAccountId,
                            ),
                    ),
                )
                // Without this, Ktor's default method GET would be sent.
                method = HttpMethod.Put
            }.call
            .bodyNullable<UpdateAutopayResponseBody>()
            .toAutopayStatus()
}
