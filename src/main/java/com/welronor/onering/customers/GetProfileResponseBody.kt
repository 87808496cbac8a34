/*
 * Describes the JSON shape of a profile response for kotlinx.serialization, with a profile, its
 * mailing address and phone entries, plus an eligibility flag. Most keys carry a "cipher." prefix
 * that @SerialName maps to plain property names.
 */
package com.welronor.onering.customers

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class GetProfileResponseBody(
    val profile: Profile,
    val eligibility: Boolean
) {

    /**
     * The contact number defaults to null, so an entry with only contactType still decodes.
     */
    @Serializable
    data class TelephoneNumber(
        @SerialName("cipher.contactNumber") val number: String? = null,
        @SerialName("contactType") val type: String
    )

    /**
     * A missing "phone" key yields an empty list, and a missing annualNetIncome yields null.
     */
    @Serializable
    data class Profile(
        @SerialName("cipher.firstName") val firstName: String,
        @SerialName("cipher.lastName") val lastName: String,
        @SerialName("cipher.annualIncomeLastUpdated") val annualIncomeLastUpdated: String,
        @SerialName("cipher.annualNetIncome") var annualNetIncome: String? = null,
        @SerialName("cipher.email") val email: String,
        val mailingAddress: Address,
        @SerialName("phone") val phoneNumbers: List<TelephoneNumber> = emptyList(),
    )

    /**
     * Only line2 may be absent; any other missing key makes decoding throw.
     */
    @Serializable
    data class Address(
        @SerialName("cipher.addressLine1") val line1: String,
        @SerialName("cipher.addressLine2") val line2: String? = null,
        @SerialName("cipher.city") val city: String,
        @SerialName("cipher.state") val state: String,
        @SerialName("cipher.zipCode") val zipCode: String
    )
}
