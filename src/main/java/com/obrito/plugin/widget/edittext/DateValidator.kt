/*
 * Validates a date typed into a field. The text must parse strictly with the shared short date
 * format, then pass a DateUtils check chosen by ageCheck, then pass the base regex check.
 */
package com.obrito.plugin.widget.edittext

import com.obrito.plugin.AppUtils
import com.obrito.plugin.DateUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DateValidator @JvmOverloads constructor(etDob: SyfEditText, helpText: String, errorText: String, regex: String, val ageCheck: Boolean = true) :
    FieldValidator(etDob, helpText, errorText, regex) {

    val dateField = etDob
    val dateFormat = SimpleDateFormat(AppUtils.shortDateFormat, Locale.US)

    override fun isValid(): Boolean {
        // An unparseable date fails at once, before the regex in super.isValid runs; the current
        // time is the comparison point when ageCheck is off.
        return parseDate()?.let {
            if (ageCheck) {
                DateUtils.isAtLeast18(it) && super.isValid()
            } else {
                DateUtils.isEarlierDay(it, Date()) && super.isValid()
            }
        } ?: false
    }

    fun parseDate(): Date? {
        return try {
            // Non-lenient parsing rejects out-of-range fields instead of rolling them into the
            // next month or year.
            dateFormat.isLenient = false
            dateFormat.parse(dateField.textAsString)
        } catch (t: Throwable) {
            null
        }
    }
}
