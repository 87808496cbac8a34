/*
 * Cancels a payment by sending an HTTP DELETE through the shared credit client, tagging the
 * request with a fresh tracking id and the account's id and id type.
 */
package com.welronor.onering.payments

import com.welronor.onering.core.networking.ResponseError
import com.welronor.onering.core.networking.credit.CreditAuthClient
import com.welronor.onering.core.networking.credit.TrackingId
import com.welronor.onering.core.networking.credit.accountIdParameter
import com.welronor.onering.core.networking.credit.accountIdTypeParameter
import com.welronor.onering.core.networking.credit.trackingIdHeader

import io.ktor.client.request.delete
import io.ktor.client.request.url

internal object CancelPaymentHandler {

    const val UNPROCESSABLE_ERROR_MSG =
        "We are unable to cancel your payment at this time. " +
            "Please try again later."

    /**
     * Returns nothing on success; an Unprocessable error is rethrown with a fixed message and
     * code, and any other exception propagates unchanged.
     */
    suspend operator fun invoke(
        client: CreditAuthClient,
        request: CancelPayment
    ) {
        try {
            client.client.delete {
                url("/v1/credit/billing/payments/${request.paymentId}")
                // Each invocation creates a new tracking id, including repeated attempts at the
                // same cancellation.
                trackingIdHeader(TrackingId.create())
                accountIdParameter(request.accountId)
                accountIdTypeParameter(request.accountIdType)
            }
        } catch (unprocessable: ResponseError.Unprocessable) {
            // Replace the server's message with a generic user-facing one
            throw ResponseError.Unprocessable(
                UNPROCESSABLE_ERROR_MSG,
                "GENERIC_ERROR"
            )
        }
    }
}
