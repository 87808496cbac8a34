/*
 * Serializable holder for a list of payment methods; a missing list decodes as empty.
 */
package com.welronor.onering.accountservicing

import kotlinx.serialization.Serializable

@Serializable
internal data class PaymentMethodsResponseBody(
    val paymentMethods: List<PaymentMethod> = emptyList(),
) {
    /**
     * Decoding requires id and name; a missing nickname becomes null.
     */
    @Serializable
    data class PaymentMethod(
        val id: String,
        val name: String,
        val nickname: String? = null,
    )
}
