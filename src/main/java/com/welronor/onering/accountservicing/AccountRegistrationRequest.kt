package com.welronor.onering.accountservicing

/**
 * create a request object for a list of account-to-account
 * registration, used to represent
 * a list of account pair to link
 * @param targetAccountId the target account ID
 * @param eligibleForAutoRegistration a boolean to indicate wether the
 * account should be eligible for auto registration or not
 * @param registered wether the account is binded or not
 * @param registeredAccountId the account ID to bind to
 * @param transferable whether the account is transferable
 * @param lineOfBusiness product to be used
 */
data class AccountRegistrationRequest(
    val targetAccountId: String,
    val eligibleForAutoRegistration: Boolean,
    val registered: Boolean,
    val registeredAccountId: String,
    val transferable: Boolean,
    val lineOfBusiness: LineOfBusiness,
)
