/*
 * Flags whether autopay can be enrolled or modified, with an optional due date.
 */
package com.welronor.onering.core.domain

import java.time.LocalDate

data class AutopayEligibility(
    val eligibleToEnroll: Boolean,
    val eligibleToModify: Boolean,
    val effectiveDueDate: LocalDate?,
) {
    companion object
}
