/*
 * Serializable shape of a response that returns the added payment method, holding only its id.
 */
package com.welronor.onering.payments

import kotlinx.serialization.Serializable

@Serializable
internal data class AddPaymentMethodResponseBody(
    val paymentMethod: PaymentMethod,
) {

    @Serializable
    data class PaymentMethod(
        val id: String,
    )
}
