/*
 * Kotlinx-serialization model of a credit-accounts response, with each account nesting info,
 * product and registration records; a missing accounts key decodes to an empty list, while the
 * nested fields have no defaults, so decoding fails if any of them is absent.
 */
package com.welronor.onering.accountservicing

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GetCreditAccountsResponseBody(
    val accounts: List<Account> = emptyList()
) {
    @Serializable
    data class Account(
        val info: Info,
        val product: Product,
        val registration: Registration
    )

    @Serializable
    data class Product(
        val displayName: String,
        val lineOfBusiness: String
    )

    /**
     * The accountId value is read from and written to the JSON key "cipher.accountId", not
     * "accountId".
     */
    @Serializable
    data class Info(
        @SerialName("cipher.accountId")
        val accountId: String,
        val accountIdType: String,
        val accountLast4: String
    )

    @Serializable
    data class Registration(
        val registered: Boolean,
        val eligibleForAutoRegistration: Boolean,
        val transferable: Boolean,
        val registeredByVirtueOf: String
    )
}
