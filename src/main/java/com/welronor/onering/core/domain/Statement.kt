/*
 * Immutable statement record: amount, period start and end, optional insert, and two boolean
 * flags.
 */
package com.welronor.onering.core.domain

import java.time.LocalDate

data class Statement(
    val date: LocalDate,
    val insert: String? = null,
    val amount: Amount,
    val startDate: LocalDate,
    val endDate: LocalDate,
    val changeInTerms: Boolean,
    val ebillAvailable: Boolean,
)
