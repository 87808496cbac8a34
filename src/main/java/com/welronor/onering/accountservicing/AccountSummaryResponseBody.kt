/*
 * Models an account summary as a tree of serializable data classes: the top-level body requires
 * all eight sections, and each nested class maps one JSON object.
 */
package com.welronor.onering.accountservicing

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AccountSummaryResponseBody(
    val accountInfo: AccountInfo,
    val billing: Billing,
    val card: Card,
    val conditions: List<String>,
    val credit: Credit,
    val profile: Profile,
    val product: Product,
    val servicing: Servicing
) {

    /**
     * accountId and accountIdType are var, so they can be reassigned after decoding, and they
     * default to null when their keys are absent.
     */
    @Serializable
    data class AccountInfo(
        var accountId: String? = null,
        var accountIdType: String? = null,
        val accountLast4: String,
        val cardActivationRequired: Boolean? = null
    )

    /**
     * Properties without a default, such as daysDelinquent and the string amounts, are required
     * keys, so decoding fails if any is missing.
     */
    @Serializable
    data class Billing(
        val autopayEnrollment: Boolean? = null,
        val daysDelinquent: Int,
        val nextPaymentDate: String? = null,
        val pastDue: Boolean,
        val pastDueAmount: String,
        val statementBalance: String,
        val statementEnrollment: String,
        val totalMinimumPaymentDue: String
    )

    /**
     * With default Json settings, cardType has no default value, so unlike cardArtURL its key must
     * be present even though its value may be null.
     */
    @Serializable
    data class Card(
        val cardArtURL: String? = null,
        val cardType: String?
    )

    @Serializable
    data class Credit(
        val availableCredit: String,
        val creditLimit: String,
        val currentBalance: String
    )

    @Serializable
    data class Product(
        val displayName: String,
        val clientId: String,
        val lineOfBusiness: String,
        val type: String
    )

    /**
     * The JSON key is the literal dotted name, not a path into a nested object.
     */
    @Serializable
    data class Profile(
        @SerialName("cipher.firstName")
        val firstName: String
    )

    @Serializable
    data class Servicing(
        val allowable: Boolean
    )
}
