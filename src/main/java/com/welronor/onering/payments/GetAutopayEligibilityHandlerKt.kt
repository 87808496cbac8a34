/*
 * Reduces the decoded eligibility response to two flags and an optional due date, each taken from
 * the first matching entry in list order.
 */
@file:JvmName("GetAutopayEligibilityHandlerKt")

package com.welronor.onering.payments

import com.welronor.onering.core.domain.AutopayEligibility
import java.time.LocalDate
import java.time.format.DateTimeFormatter

internal fun GetAutopayEligibilityResponseBody.toAutopayEligibility(): AutopayEligibility {
    // A missing AUTOPAY_ENROLL entry counts as not eligible rather than failing.
    val isEnrollmentEligible =
        allowedPaymentMethods.find { it.subEligibilityType == "AUTOPAY_ENROLL" }?.eligible
            ?: false
    val isModifyEligible =
        allowedPaymentMethods.find { it.subEligibilityType == "AUTOPAY_MODIFY" }?.eligible ?: false

    // Given the entries [OTHER with an effectiveDueDate, AUTOPAY_ENROLL], the date comes from the
    // OTHER entry because it appears first. A missing entry, criterion or value gives null.
    val nextPaymentDate =
        allowedPaymentMethods.find { it.subEligibilityType == "AUTOPAY_ENROLL" || it.subEligibilityType == "OTHER" }?.criteria?.firstOrNull { it.attribute == "effectiveDueDate" }?.value?.let {
            // A value that is not in ISO date form makes parse throw, which fails the whole
            // mapping.
            LocalDate.parse(it, DateTimeFormatter.ISO_DATE)
        }
    return AutopayEligibility(
        eligibleToEnroll = isEnrollmentEligible,
        eligibleToModify = isModifyEligible,
        effectiveDueDate = nextPaymentDate
    )
}
