/*
 * Builds an autopay enrollment request and validates it on construction: only the
 * user-entered-amount option may carry a paymentAmount, and that option requires one.
 */
package com.welronor.onering.payments

import com.welronor.onering.core.domain.AccountId
import com.welronor.onering.core.domain.AccountIdType
import com.welronor.onering.core.domain.AutopayStatus

data class EnrollAutopay(
    val accountId: AccountId,
    val accountIdType: AccountIdType,
    val paymentOption: AutopayStatus.EnrollmentDetails.PaymentOption,
    val paymentAmount: String = "",
    val paymentAccountId: String,
) {
    /**
     * check throws IllegalStateException on failure, so an invalid combination never yields an
     * instance.
     */
    init {
        check(
            paymentOption == AutopayStatus.EnrollmentDetails.PaymentOption.USER_ENTERED_AMOUNT || paymentAmount == "") {
            "Payment amount must be an empty string if payment option is MINIMUM_PAYMENT_DUE or STATEMENT_BALANCE"
        }
        check(
            !(paymentOption == AutopayStatus.EnrollmentDetails.PaymentOption.USER_ENTERED_AMOUNT && paymentAmount == "")) {
            "Payment amount cannot be empty if Payment Option is USER_ENTERED_AMOUNT"
        }
        // The length limit applies only to user-entered amounts, since other options are already
        // forced empty; "1234567890123" (13 characters) fails.
        check(!(paymentOption == AutopayStatus.EnrollmentDetails.PaymentOption.USER_ENTERED_AMOUNT && paymentAmount.length > 12)
        ) {
            "Payment amount cannot exceed 12 characters in length"
        }
        // This applies to every option, and "$" is the only character rejected, so "1,000.00"
        // passes.
        check(!(paymentAmount.contains("$"))
        ) {
            "Payment amount should not contain special characters"
        }
    }
}
