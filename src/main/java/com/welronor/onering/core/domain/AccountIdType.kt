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

    companion object {
        /** Java's way to build one: the checked value, as the value class stands for it there. */
        @JvmStatic
        fun constructor_impl(value: String): String = AccountIdType(value).value
    }

}
