package com.welronor.onering.core.domain

/**
 * The constructor is private, so only code inside this class or its companion can build instances.
 */
data class LOCAccountSummary private constructor(
    val accountId: AccountId,
    val accountIdType: AccountIdType,
    val accountNumberDisplay: String,
    val accountType: AccountType,
    val lineOfBusiness: String,
    val productName: String,
    val registered: Boolean,
    val eligibleForAutoRegistration: Boolean,
    val transferable: Boolean,
    val registeredByVirtueOf: String
) {
    companion object
}
