/*
 * Registration result whose status is held as a typed Status value.
 */
package com.welronor.onering.accountservicing

data class AccountRegistrationResponse(
    val code: String,
    val message: String,
    val status: Status,
    val enterpriseAccountId: String,
)
