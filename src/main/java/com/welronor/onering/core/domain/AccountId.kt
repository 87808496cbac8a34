/*
 * Wraps an account identifier and throws IllegalArgumentException when the string is blank.
 */
package com.welronor.onering.core.domain

@JvmInline
value class AccountId(
    val value: String,
) {

    init {
        require(value.isNotBlank()) {
            "Invalid AccountId.value: '$value'"
        }
    }

}
