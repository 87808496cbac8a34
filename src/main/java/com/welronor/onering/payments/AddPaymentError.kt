/*
 * Maps a server error code to a user-facing payment message: one known code, a generic fallback.
 */
package com.welronor.onering.payments

enum class AddPaymentError(val msg: String) {
    DUPLICATE_PAYMENT("Sorry, you already have a payment scheduled for this day. Try again."),
    GENERIC_ERROR("We are sorry, your payment was not successfully completed. Please check your payment details and try again.");

    companion object {
        fun fromCode(code: String): AddPaymentError {
            // Only this exact code matches; any other, empty included, yields GENERIC_ERROR.
            return if (code == "payment.scheduled.exists") {
                DUPLICATE_PAYMENT
            } else {
                GENERIC_ERROR
            }
        }
    }
}
