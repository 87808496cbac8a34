/*
 * Wire shape of the autopay enrollment body, serialized to JSON with kotlinx.serialization.
 */
package com.welronor.onering.payments

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class EnrollAutopayRequestBody(
    @SerialName("cipher.accountId")
    val accountId: String,
    val accountIdType: String,
    val enrollment: Boolean,
    val paymentOption: String,
    val paymentAmount: String,
    val paymentMethod: PaymentMethod,
) {
    @Serializable
    data class PaymentMethod(
        val id: String,
    )
}
