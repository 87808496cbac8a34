/*
 * Serializable model of one payment method's eligibility, with optional attribute/value criteria
 * that default to null.
 */
package com.welronor.onering.payments

import kotlinx.serialization.Serializable

@Serializable
data class AllowedPaymentMethod(
    val subEligibilityType: String,
    val eligible: Boolean,
    val criteria: List<Criteria>? = null
) {
    @Serializable
    data class Criteria(
        val attribute: String,
        val value: String?
    )
}
