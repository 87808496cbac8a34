/*
 * Immutable customer profile data: addresses, name, optional email and phones, income fields, and
 * nested phone and address types.
 */
package com.welronor.onering.core.domain

private const val MAILING = "MAILING"

data class Customer(
    val addresses: List<Address>,
    val email: String? = null,
    val isEditable: Boolean,
    val name: Name,
    val telephones: List<TelephoneNumber>? = null,
    val annualNetIncome: String?,
    val annualIncomeLAstUpdated: String?
) {
    data class TelephoneNumber(
        val number: String? = null,
        val type: ContactType? = null
    ) {
        enum class ContactType { HOME, BUSINESS, MOBILE; }
        companion object
    }

    data class Address(
        val city: String,
        val line1: String,
        val line2: String? = null,
        val state: String,
        val zipCode: String
    ) {
        /**
         * Every address reports this same constant type, whatever its arguments; as a body
         * property it is left out of equals, hashCode, toString and copy.
         */
        val type = MAILING
        companion object
    }

    companion object
}
