/*
 * Serializable shape of the eligibility response, whose entries are read from the JSON key
 * AUTOPAY.
 */
package com.welronor.onering.payments

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class GetAutopayEligibilityResponseBody(
    @SerialName("AUTOPAY")
    val allowedPaymentMethods: List<AllowedPaymentMethod>
)
