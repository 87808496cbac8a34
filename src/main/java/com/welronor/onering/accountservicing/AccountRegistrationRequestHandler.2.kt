package com.welronor.onering.accountservicing

/**
 * Converts the wire body to the domain response; the raw status string goes through
 * Status.fromCode.
 */
private fun AccountRegistrationResponseBody.toAccountRegistrationResponse() = AccountRegistrationResponse(
        code = this.code,
        message = this.message,
        status = Status.fromCode(this.status),
        enterpriseAccountId = this.enterpriseAccountId,
)
