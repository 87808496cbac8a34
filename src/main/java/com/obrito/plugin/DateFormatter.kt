package com.obrito.plugin

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Formats a payment date for display in the long form the payment screens use, e.g.
 * "March 5, 2025". A new formatter per call keeps it thread-safe.
 */
object DateFormatter {
    @JvmStatic
    fun format(date: Date): CharSequence = SimpleDateFormat(AppUtils.longDateFormat, Locale.US).format(date)
}
