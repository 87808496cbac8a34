package com.welronor.onering.payments

import com.welronor.onering.core.domain.AutopayStatus
import com.welronor.onering.core.toUSD

/**
 * Null enrollmentDetails or paymentMethod in the response stay null rather than becoming empty
 * values.
 */
fun GetAutopayStatusResponseBody.toAutopayStatus(): AutopayStatus {
    return AutopayStatus(
        enrollment = enrollment,
        enrollmentDetails = enrollmentDetails?.toEnrollmentDetails(),
        paymentMethod = paymentMethod?.toPaymentMethod()
    )
}

fun GetAutopayStatusResponseBody.EnrollmentDetails.toEnrollmentDetails(): AutopayStatus.EnrollmentDetails {
    // PaymentOption.valueOf needs an exact constant name; any other paymentOption string throws
    // IllegalArgumentException.
    return AutopayStatus.EnrollmentDetails(
        effectiveCurrentCycle = effectiveCurrentCycle,
        nextDueDate = nextDueDate,
        paymentAmount = paymentAmount.toUSD(),
        paymentOption = AutopayStatus.EnrollmentDetails.PaymentOption.valueOf(paymentOption)
    )
}

fun GetAutopayStatusResponseBody.PaymentMethod.toPaymentMethod(): AutopayStatus.PaymentMethod {
    return AutopayStatus.PaymentMethod(
        name = name,
        nickname = nickname
    )
}
