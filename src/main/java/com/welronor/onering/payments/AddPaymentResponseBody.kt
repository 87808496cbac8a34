/*
 * Models the add-payment response JSON; paymentId defaults to null when the JSON omits it.
 */
package com.welronor.onering.payments

import kotlinx.serialization.Serializable

@Serializable
internal data class AddPaymentResponseBody(
    val paymentId: String? = null
)
