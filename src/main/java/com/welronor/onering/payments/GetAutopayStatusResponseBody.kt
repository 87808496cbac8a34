/*
 * Describes an autopay status response for kotlinx.serialization: a required enrollment flag, plus
 * optional nested enrollment details and payment method that may be absent from the JSON.
 */
package com.welronor.onering.payments

import kotlinx.serialization.Serializable

@Serializable
data class GetAutopayStatusResponseBody(
    val enrollment: Boolean,
    val enrollmentDetails: EnrollmentDetails? = null,
    val paymentMethod: PaymentMethod? = null,
) {
    /**
     * The due date, amount and option stay raw strings, and only nextDueDate may be omitted when
     * decoding.
     */
    @Serializable
    data class EnrollmentDetails(
        val effectiveCurrentCycle: Boolean,
        val nextDueDate: String? = null,
        val paymentAmount: String,
        val paymentOption: String,
    )

    @Serializable
    data class PaymentMethod(
        val name: String? = null,
        val nickname: String? = null,
    )
}
