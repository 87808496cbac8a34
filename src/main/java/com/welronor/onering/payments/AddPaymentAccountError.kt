/*
 * Turns error codes from adding a payment method into enum values whose msg is user-facing text.
 * fromCode maps two invalid-account codes to INVALID_BANK and throws ResponseError.Unprocessable
 * for any unrecognised code instead of returning, so callers must handle that exception.
 */
package com.welronor.onering.payments

import com.welronor.onering.core.networking.ResponseError

enum class AddPaymentAccountError(val msg: String) {
    INVALID_BANK("We were unable to validate the combination of account type, routing and account number. Please try again."),
    BANK_ALREADY_EXISTS("Sorry, this bank account has already been added. Please try again."),
    ADD_BANK_MAX_ATTEMPTS("You have reached the maximum number of attempts to enter your information. Please try again later.");

    companion object {
        @Throws(ResponseError.Unprocessable::class)
        fun fromCode(code: String): AddPaymentAccountError {
            // Matching is exact, case-sensitive string equality.
            return when (code) {
                "payment-method.invalid",
                "payment-method.account.invalid" -> INVALID_BANK

                "payment-method.exists" -> BANK_ALREADY_EXISTS

                "payment-method.account.locked" -> ADD_BANK_MAX_ATTEMPTS

                else -> throw ResponseError.Unprocessable()
            }
        }
    }
}
