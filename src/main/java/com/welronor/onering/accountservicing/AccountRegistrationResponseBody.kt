/*
 * kotlinx.serialization registration payload; unlike AccountRegistrationResponse, its status is a
 * plain String.
 */
package com.welronor.onering.accountservicing

import kotlinx.serialization.Serializable

@Serializable
data class AccountRegistrationResponseBody(
    val code: String,
    val message: String,
    val status: String,
    val enterpriseAccountId: String,
)
