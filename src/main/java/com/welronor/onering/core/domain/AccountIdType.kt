package com.welronor.onering.core.domain

@JvmInline
value class AccountIdType(
    val value: String,
) {

    init {
        // Blank or whitespace-only values throw IllegalArgumentException at construction.
        require(value.isNotBlank()) {
            "Invalid AccountIdType.value: '$value'"
        }
    }

}
