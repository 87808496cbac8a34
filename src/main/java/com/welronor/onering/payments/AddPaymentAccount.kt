/*
 * Describes a bank account to be added as a payment method and cannot exist with bad fields. The
 * companion's validators are pure checks that callers can also use, and init runs them in
 * declaration order, throwing IllegalArgumentException from the first require that fails.
 */
package com.welronor.onering.payments

import com.welronor.onering.core.domain.AccountId
import com.welronor.onering.core.domain.AccountIdType
import com.welronor.onering.core.domain.AccountType

data class AddPaymentAccount
/**
 * An [AddPaymentAccount] cannot be created with invalid values: init checks them.
 */
constructor(
    val accountId: AccountId,
    val accountIdType: AccountIdType,
    val accountNumber: String,
    val accountType: AccountType,
    val nickname: String?,
    val routingTransitNumber: String
) {
    companion object {

        /**
         * Prevent illegal [accountType] values from being given
         */
        fun validateAccountType(value: AccountType): Boolean =
            value == AccountType.CHECKING || value == AccountType.SAVINGS

        /**
         * Ensure account number matches expected format.
         */
        fun validateAccountNumber(value: String): Boolean {
            // Anchored, so the whole string must be 5 to 17 digits: "12345" passes, while "1234"
            // or "12 345" fails.
            val regex = Regex("^\\d{5,17}$")
            return regex.matches(value)
        }

        /**
         * Ensure nickname matches expected format.
         */
        fun validateNickname(value: String): Boolean {
            // Allows 1 to 40 characters: letters, digits, parentheses, slash, horizontal
            // whitespace, and '+', ',', '-' and '.' through the +-. range. An empty nickname
            // therefore fails.
            val regex = Regex("^[a-zA-Z0-9+-.,()/\\h]{1,40}$")
            return regex.matches(value)
        }

        /**
         * Ensure routing transit number matches expected format.
         */
        fun validateRoutingTransitNumber(value: String): Boolean {
            // Exactly nine digits, so "123456789" passes and an eight-digit value fails.
            val regex = Regex("^\\d{9}$")
            return regex.matches(value)
        }
    }

    init {
        require(validateAccountType(accountType)) {
            "Invalid AddPaymentAccount.accountType: '$accountType'"
        }
        require(validateAccountNumber(accountNumber)) {
            "Invalid AddPaymentAccount.accountNumber: '$accountNumber'"
        }
        // A null nickname skips validation, but an empty string is still checked and rejected.
        require(nickname == null || validateNickname(nickname)) {
            "Invalid AddPaymentAccount.nickname: '$nickname'"
        }
        require(validateRoutingTransitNumber(routingTransitNumber)) {
            "Invalid AddPaymentAccount.routingTransitNumber: '$routingTransitNumber'"
        }
    }
}
