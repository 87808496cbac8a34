/*
 * Models the autopay-update JSON response as kotlinx.serialization classes, where enrollment
 * details are required and the payment method may be absent.
 */
package com.welronor.onering.payments

import kotlinx.serialization.Serializable

@Serializable
data class UpdateAutopayResponseBody(
    val enrollment: Boolean,
    val enrollmentDetails: EnrollmentDetails,
    val paymentMethod: PaymentMethod? = null
) {

    /**
     * Decoding fails if effectiveCurrentCycle or paymentAmount is missing from the JSON.
     */
    @Serializable
    data class EnrollmentDetails(
        val paymentOption: String? = null,
        val nextDueDate: String? = null,
        val effectiveCurrentCycle: Boolean,
        val paymentAmount: String
    )

    @Serializable
    data class PaymentMethod(
        val name: String,
        val nickname: String? = null
    )
}
