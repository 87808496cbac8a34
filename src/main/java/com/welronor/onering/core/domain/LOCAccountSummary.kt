package com.welronor.onering.core.domain

/**
 * The constructor is internal, so only this library builds instances (from the accounts response).
 */
data class LOCAccountSummary internal constructor(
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
