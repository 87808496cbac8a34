package com.obrito.plugin

import java.util.Calendar
import java.util.Date

/**
 * Moves the calendar to the first day a payment can still be made: the next day once the New York
 * cut-off time has passed. The given calendar is changed and returned.
 */
fun addDayValidPaymentTime(calendar: Calendar): Calendar = DateUtils.rollToNextDayIfPastCutoff(calendar)

/**
 * True when both dates fall on the same day; a null on either side is never the same day.
 */
fun isSameDay(first: Date?, second: Date?): Boolean = DateUtils.isSameDay(first, second)

/**
 * Whole calendar months from the first date's month to the second's, 0 when the second is earlier.
 */
fun monthsBetween(first: Date?, second: Date?): Int = DateUtils.monthsBetween(first, second)
