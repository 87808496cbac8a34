/*
 * Models a 422 error body as business errors with optional codes, defaulting to empty.
 */
package com.welronor.onering.payments

import kotlinx.serialization.Serializable

@Serializable
data class AddPaymentAccountUnprocessableResponseBody(
    val businessErrors: List<BusinessError> = listOf(),
) {
    @Serializable
    data class BusinessError(
        val code: String?
    )
}
