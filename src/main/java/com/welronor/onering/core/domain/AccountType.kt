/*
 * Lists the three account kinds: checking, credit card and savings.
 */
package com.welronor.onering.core.domain

enum class AccountType {
    CHECKING, CREDITCARD, SAVINGS
}
