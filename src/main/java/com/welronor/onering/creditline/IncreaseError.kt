/*
 * Maps a business error code from a 422 reply to a ResponseError.Unprocessable that carries
 * user-facing text. Known codes return an error built from the matching Error constant's msg and
 * name. The caller is expected to throw that error.
 */
package com.welronor.onering.creditline

import com.welronor.onering.core.networking.ResponseError

public object IncreaseError {
    /**
     * An unknown or empty code does not return a value. Instead, invoke throws a bare
     * Unprocessable itself, without a message or name.
     */
    @Throws(ResponseError.Unprocessable::class)
    public operator fun invoke(code: String): ResponseError.Unprocessable =
        when (code) {
            "600001" -> Error.REQUESTED_LIMIT_TOO_LOW
            "600019" -> Error.REFERRAL
            "600020" -> Error.DECLINE
            "610003", "610004" -> Error.INVALID_CARD_STATUS
            else -> throw ResponseError.Unprocessable()
        }.let { full -> ResponseError.Unprocessable(full.msg, full.name) }

    /** Error detail for a failed [CreditLine.increaseCreditLine] operation. */
    public enum class Error(public val msg: String) {
        DECLINE("Your request for a credit limit increase has been denied. You will receive a letter " +
            "in 7-10 business days explaining the reason for the decision."),
        REFERRAL("A credit limit increase for this account is not available at this time.\n\n" +
            "Please contact customer service for more details."),
        /**
         * This has the same text as REFERRAL. It is reached by either of two codes.
         */
        INVALID_CARD_STATUS("A credit limit increase for this account is not available at this time." +
            "\n\n" +
            "Please contact customer service for more details."),
        REQUESTED_LIMIT_TOO_LOW("Please enter the new credit limit at least greater than 50 dollars " +
            "from the current credit limit."),
    }
}
