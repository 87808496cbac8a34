package com.welronor.onering.core.domain

/**
 * An account's autopay enrolment: whether it is enrolled, what is paid and from which bank
 * account. enrollmentDetails and paymentMethod are null when the reply carries none.
 */
data class AutopayStatus(
    val enrollment: Boolean,
    val enrollmentDetails: EnrollmentDetails?,
    val paymentMethod: PaymentMethod?,
) {
    /**
     * paymentAmount is US dollar text (e.g. "$25.00"), or empty; paymentOption may be absent.
     */
    data class EnrollmentDetails(
        val effectiveCurrentCycle: Boolean,
        val nextDueDate: String?,
        val paymentAmount: String,
        val paymentOption: PaymentOption?,
    ) {
        /** What each autopay payment pays; only USER_ENTERED_AMOUNT carries its own amount. */
        enum class PaymentOption {
            MINIMUM_PAYMENT_DUE,
            STATEMENT_BALANCE,
            USER_ENTERED_AMOUNT,
        }
    }

    /** The bank account paid from. */
    data class PaymentMethod(
        val name: String?,
        val nickname: String?,
    )
}
