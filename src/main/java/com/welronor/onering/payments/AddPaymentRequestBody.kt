/*
 * Models the add-payment request JSON for kotlinx.serialization, with amount and date sent as
 * plain strings.
 */
package com.welronor.onering.payments

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class AddPaymentRequestBody(
    @SerialName("cipher.accountId") val accountId: String,
    val accountIdType: String,
    val amount: String,
    val date: String,
    val paymentMethod: PaymentMethod,
) {
    /**
     * Encodes as a nested object holding only the method id.
     */
    @Serializable
    data class PaymentMethod(
        val id: String,
    )
}
