package com.welronor.onering.accountservicing

/**
 * Enum mapping account types to the body field names used for the account identifier.
 * Used to populate the 'accountIdType' field of the request bodies.
 */
enum class AccountTypeEnum(val value: String) {
    /**
     * Renaming a value changes the field name sent in request bodies.
     */
    RETAIL_CARD("syfIdentifier"),
    PSCC("ccUsername"),
}
