/*
 * Holds a payment date in a Calendar and moves a date set for today forward one day when
 * DateUtils.isPastCutoff reports true. It derives display text with a Today or Tomorrow suffix and
 * checks the date against the current day. It parcels as a single millisecond long.
 */
package com.obrito.plugin

import android.os.Parcel
import android.os.Parcelable
import java.util.Calendar
import java.util.Date

class PaymentDate : Parcelable {
    /**
     * Only the setter is synchronized; the getter and the other members read the calendar without
     * the lock.
     */
    @set:Synchronized
    var date: Date
        get() = paymentCalendar.time
        set(value) {
            paymentCalendar.time = value
            // When DateUtils.isPastCutoff reports true for a date set to today, tomorrow is stored
            // instead, so displayText then ends in " - Tomorrow".
            if (isToday && DateUtils.isPastCutoff(paymentCalendar)) {
                paymentCalendar.add(Calendar.DAY_OF_MONTH, 1)
            }
        }

    /**
     * Property initializers run before the secondary constructor body, so this calendar exists by
     * the time the constructor assigns date.
     */
    private val paymentCalendar = Calendar.getInstance()

    val displayText: CharSequence
        get() = (DateFormatter.format(paymentCalendar.time).toString() + dayLabel)

    val dayLabel: CharSequence
        get() = when {
            isTomorrow -> {
                " - Tomorrow"
            }
            isToday -> {
                " - Today"
            }
            else -> {
                ""
            }
        }

    /**
     * True unless DateUtils.isEarlierDay reports the stored date as earlier than the current
     * moment.
     */
    val isNotInPast: Boolean
        get() = !DateUtils.isEarlierDay(paymentCalendar.time, Date(System.currentTimeMillis()))

    @JvmOverloads
    constructor(initialDate: Date = Date(System.currentTimeMillis())) {
        this.date = initialDate
    }

    /**
     * Reads back the value written by writeToParcel and passes it through the date setter, so the
     * cutoff rule is applied again on restore.
     */
    constructor(parcel: Parcel) : this(Date(parcel.readLong()))


    val isToday: Boolean
        get() {
            val cal = Calendar.getInstance()
            // Compares only year and day of year, so the time of day is ignored.
            return cal[Calendar.YEAR] == paymentCalendar[Calendar.YEAR] && cal[Calendar.DAY_OF_YEAR] == paymentCalendar[Calendar.DAY_OF_YEAR]
        }

    val isTomorrow: Boolean
        get() {
            val cal = Calendar.getInstance()
            // Adding to DAY_OF_MONTH rolls over month and year ends, e.g. Dec 31 becomes Jan 1 of
            // the next year.
            cal.add(Calendar.DAY_OF_MONTH, 1)
            return cal[Calendar.YEAR] == paymentCalendar[Calendar.YEAR] && cal[Calendar.DAY_OF_YEAR] == paymentCalendar[Calendar.DAY_OF_YEAR]
        }

    fun updateToToday() {
        val today = Calendar.getInstance()
        when {
            // A date on an earlier day is reset to now through the setter, which can also push it
            // to tomorrow. A date that is already today is moved only when past the cutoff. Later
            // dates stay as they are.
            DateUtils.isEarlierDay(paymentCalendar.time, today.time) -> {
                date = today.time
            }
            isToday && DateUtils.isPastCutoff(paymentCalendar) -> {
                paymentCalendar.add(Calendar.DAY_OF_MONTH, 1)
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Only the instant is written; the time zone and other calendar settings come from
        // Calendar.getInstance when the object is read back.
        parcel.writeLong(paymentCalendar.timeInMillis)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<PaymentDate> {
        override fun createFromParcel(parcel: Parcel): PaymentDate {
            return PaymentDate(parcel)
        }

        override fun newArray(size: Int): Array<PaymentDate?> {
            return arrayOfNulls(size)
        }
    }
}
