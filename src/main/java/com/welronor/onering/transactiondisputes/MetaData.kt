/*
 * Serializable data class holding one metadata entry: text fields for type, placeholder, dates and
 * default, plus a partial-amount flag.
 */
package com.welronor.onering.transactiondisputes

import kotlinx.serialization.Serializable

@Serializable
data class MetaData(
    val placeHolder: String,
    val fieldType: String,
    val type: String,
    val startDate: String,
    val endDate: String,
    val excludedDates: String,
    val isEligibleForPartialAmount: Boolean,
    val defaultValue: String
)
