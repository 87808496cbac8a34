/*
 * Defines the request body for editing a profile: a required account plus an optional profile with
 * income, email, mailing address and phone entries, all mapped to JSON by kotlinx.serialization.
 */
package com.welronor.onering.accountservicing

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EditProfileRequestBody(
    val account: Account,
    val profile: Profile?
) {
    @Serializable
    data class Account(
        @SerialName("cipher.accountId")
        val accountId: String,
        val accountIdType: String?
    )
    @Serializable
    data class Profile(
        @SerialName("cipher.annualNetIncome")
        val annualNetIncome: String?,
        @SerialName("cipher.email")
        val email: String?,
        val mailingAddress: MailingAddress?,
        val phone: List<PhoneInfo>?
    ) {
        /**
         * Only contactType is required in each phone entry, and the number may be null.
         */
        @Serializable
        data class PhoneInfo(
            val contactType: String,
            @SerialName("cipher.contactNumber")
            val contactNumber: String?
        )
        @Serializable
        data class MailingAddress(
            @SerialName("cipher.addressLine1")
            val addressLine1: String,
            @SerialName("cipher.addressLine2")
            val addressLine2: String?,
            @SerialName("cipher.city")
            val city: String,
            @SerialName("cipher.state")
            val state: String,
            @SerialName("cipher.zipCode")
            val zipCode: String
        )
    }
}
