/*
 * Maps an autopay update response onto the core AutopayStatus domain model.
 */
package com.welronor.onering.payments

import com.welronor.onering.core.toUSD
import com.welronor.onering.core.domain.AutopayStatus

fun UpdateAutopayResponseBody.toAutopayStatus(): AutopayStatus {
  // An empty paymentAmount skips toUSD and falls to orEmpty, and an absent paymentMethod still
  // yields a PaymentMethod with null name and nickname.
  return AutopayStatus(
    enrollment = enrollment,
    enrollmentDetails = AutopayStatus.EnrollmentDetails(
      effectiveCurrentCycle = enrollmentDetails.effectiveCurrentCycle,
      nextDueDate = enrollmentDetails.nextDueDate,
      paymentAmount = enrollmentDetails.paymentAmount.takeIf { it.isNotEmpty() }?.toUSD()
        .orEmpty(),
      paymentOption = enrollmentDetails.paymentOption?.let {
        // valueOf throws IllegalArgumentException for unknown option names.
        AutopayStatus.EnrollmentDetails.PaymentOption.valueOf(it)
      },
    ),
    paymentMethod = AutopayStatus.PaymentMethod(
      name = paymentMethod?.name,
      nickname = paymentMethod?.nickname,
    ),
  )
}
