/*
 * Serializable copy of the registration request's fields, built one per request by the handler and
 * posted as JSON.
 */
package com.welronor.onering.accountservicing

import kotlinx.serialization.Serializable

@Serializable
internal data class AccountRegistrationRequestBody(
    val targetAccountId: String,
    val eligibleForAutoRegistration: Boolean,
    val registered: Boolean,
    val registeredAccountId: String,
    val transferable: Boolean,
    val lineOfBusiness: LineOfBusiness,
)
