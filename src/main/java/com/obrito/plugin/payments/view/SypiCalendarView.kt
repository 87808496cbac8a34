/*
 * Shows a month calendar that the user pages sideways, one month per page. A LinearLayout inflates
 * a ViewPager2 and gives it a RecyclerView adapter whose items are CalendarViewData copies, each
 * shifted by whole months from a reference date. Every month view reports day taps and next/back
 * clicks through the one shared dayListener. A tapped day is only forwarded to DateSelectListener,
 * and the caller must assign selectedDate to change what is shown. Saved state keeps the current
 * page index, and restoring it appends that many months.
 */
package com.obrito.plugin.payments.view

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.obrito.plugin.CalendarCellData
import com.obrito.plugin.CalendarMonthView
import com.obrito.plugin.CalendarViewData
import com.obrito.plugin.R
import com.obrito.plugin.addDayValidPaymentTime
import com.obrito.plugin.isSameDay
import com.obrito.plugin.monthsBetween
import java.util.Calendar
import java.util.Date

internal class SypiCalendarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val SUPER_STATE_KEY = "saved_instance"
        private const val CALENDAR_DATA_KEY = "calendar_view_data_key"
        private const val CALENDAR_CURRENT_MONTH = "calendar_current_month"
    }

    /**
     * Stays null until setDateSelectListener is called, and taps made before then are dropped.
     */
    private var dateSelectListener: DateSelectListener? = null
    /**
     * Default data uses the same adjusted "now" for both the reference date and the selected date,
     * taken from two separate Calendar instances.
     */
    private var viewData: CalendarViewData =
        CalendarViewData(
            addDayValidPaymentTime(Calendar.getInstance()).time,
            addDayValidPaymentTime(Calendar.getInstance()).time
        )

    private lateinit var calendarPagerAdapter: CalendarPagerAdapter
    private lateinit var calendarPager: ViewPager2

    /**
     * One instance is shared by every bound month view.
     */
    private val dayListener = object : CalendarMonthView.MonthViewListener {

        override fun onDateSelected(ccd: CalendarCellData) {
            // Tapping the day that is already selected, as judged by isSameDay, does nothing.
            if (isSameDay(viewData.currentSelectedDate, ccd.date)) {
                return
            }

            // Cells with a null date are ignored.
            ccd.date?.let { dateSelectListener?.onDateSelected(it) }
        }

        override fun onNextClick() {
            // On the last page a month is appended first so the target page exists. For example,
            // with 3 items at index 2, a fourth item is added and the pager then moves to index 3.
            if (calendarPager.currentItem == calendarPagerAdapter.itemCount - 1) {
                calendarPagerAdapter.appendMonth()
            }

            // The target index is read when the delayed runnable runs, not when it is posted.
            calendarPager.postDelayed({
                calendarPager.setCurrentItem(calendarPager.currentItem + 1, true)
            }, 10)
        }

        override fun onBackClick() {
            // Page 0 is the reference month, and months before it are never built.
            if (calendarPager.currentItem == 0) {
                // no previous months
                return
            }

            calendarPager.postDelayed({
                calendarPager.setCurrentItem(calendarPager.currentItem - 1, true)
            }, 10)
        }
    }

    fun setDateSelectListener(listener: DateSelectListener) {
        dateSelectListener = listener
    }

    var selectedDate: Date
        get() {
            // When nothing is selected, the current time is returned.
            return viewData.currentSelectedDate ?: Date(System.currentTimeMillis())
        }
        set(value) {
            // Only the selected date changes, and all other fields are carried over.
            viewData = viewData.copy(
                referenceDate = viewData.referenceDate,
                currentSelectedDate = value,
                dueDate = viewData.dueDate,
                events = viewData.events,
                styleService = viewData.styleService,
                transactions = viewData.transactions
            )
            // Updates the stored items and every bound holder without rebinding them.
            calendarPagerAdapter.setDate(value)
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.sypi_calendar_view, this, true)
        // The adapter starts with a single page holding the default data until setCalendarData
        // replaces it.
        calendarPagerAdapter = CalendarPagerAdapter(viewData)
        calendarPager = findViewById(R.id.calendarPager)
        calendarPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        calendarPager.adapter = calendarPagerAdapter
        // Keeps neighbouring pages bound, so their holders also receive setDate calls.
        calendarPager.offscreenPageLimit = 1
        calendarPager.isFocusable = true
        // Swiping is disabled, so months change only through the next and back callbacks.
        calendarPager.isUserInputEnabled = false
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        //look state is not the auto-bundle
        //pass state off to parent class and safely restore
        if (state !is Bundle) {
            super.onRestoreInstanceState(state)
            return
        }

        //look state bundle has values of interest
        //pull off the really important bits
        //call parent regarding state restore
        val bundle = state as Bundle
        // The parent receives the state that it saved itself under SUPER_STATE_KEY.
        super.onRestoreInstanceState(bundle.getParcelable<Parcelable>(SUPER_STATE_KEY))

        //look for the values of interest
        //extract the values
        val monthCount = bundle.getSerializable(CALENDAR_CURRENT_MONTH) as Int
        // The saved page index is used as a count of months to append. For example, a saved index
        // of 3 on a fresh one-item adapter gives 4 items, so page 3 exists.
        for (i in monthCount downTo 1) {
            calendarPagerAdapter.appendMonth()
        }
        calendarPager.setCurrentItem(monthCount, false)
    }

    override fun onSaveInstanceState(): Parcelable? {
        //start with a Bundle and the result of the parent being saved
        //we will add to this Bundle the values we want restored
        val bundle = Bundle()
        bundle.putParcelable(SUPER_STATE_KEY, super.onSaveInstanceState())

        //build our Bundle with the interesting values
        viewData = viewData.copy(
            viewData.referenceDate,
            viewData.currentSelectedDate,
            viewData.dueDate,
            viewData.events,
            viewData.styleService,
            viewData.transactions
        )

        bundle.putSerializable(CALENDAR_DATA_KEY, viewData)
        // The restore step reads only this page index.
        bundle.putSerializable(CALENDAR_CURRENT_MONTH, calendarPager.currentItem)
        return bundle
    }

    fun setCalendarData(data: CalendarViewData) {
        viewData = data
        // Rebuilds every month page from the new data.
        calendarPagerAdapter.setData(viewData)
        viewData.currentSelectedDate?.let {

            // Jumps to the page of the selected month. For example, if the selected date is two
            // months after the reference date, the pager goes to page 2, which buildMonths
            // created.
            val monthsBetween = monthsBetween(data.referenceDate, it)
            calendarPager.setCurrentItem(monthsBetween, false)
        }
    }

    internal inner class CalendarPagerAdapter constructor(
        cvd: CalendarViewData
    ) :
        RecyclerView.Adapter<CalendarPagerAdapter.CalendarDayViewHolder>() {

        /**
         * The index in items is the pager page. holders records every binding so that setDate can
         * reach views that are already on screen.
         */
        private val items: MutableList<CalendarViewData> = mutableListOf()
        private val holders: MutableList<CalendarDayViewHolder> = mutableListOf()

        init {
            items.add(cvd)
        }

        @Synchronized
        fun setData(data: CalendarViewData) {
            val paged: MutableList<CalendarViewData> = buildMonths(data)
            items.clear()
            // Old bindings are dropped here and are recorded again as pages are rebound.
            holders.clear()
            items.addAll(paged)
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: CalendarDayViewHolder, position: Int) {
            holder.bind(items[position], position)
            // A holder that is rebound is added again, so it can appear more than once.
            holders.add(holder)
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): CalendarDayViewHolder {
            val monthView = CalendarMonthView(parent.context, null)
            monthView.importantForAccessibility =
                View.IMPORTANT_FOR_ACCESSIBILITY_NO
            monthView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            return CalendarDayViewHolder(monthView)
        }

        /**
         * Builds the reference month plus one page for each month up to the selected date. For
         * example, a gap of 2 gives [ref, ref+1, ref+2], and a gap of 0 gives only [ref]. With no
         * selected date, two pages are built.
         */
        private fun buildMonths(y: CalendarViewData): MutableList<CalendarViewData> {
            val list: MutableList<CalendarViewData> = mutableListOf()
            list.add(y)
            if (y.currentSelectedDate != null) {
                val numOfMonths =
                    monthsBetween(y.referenceDate, y.currentSelectedDate)
                for (i in 1..numOfMonths) {
                    list.add(shiftMonth(y, i))
                }
            } else{
                list.add(createNextMonth(y))
            }
            return list
        }

        private fun createNextMonth(y: CalendarViewData): CalendarViewData {
            return shiftMonth(y, 1)
        }

        /**
         * Only the reference date moves. Calendar.add clamps the day to the length of the target
         * month, so Jan 31 plus one month gives the last day of February.
         */
        private fun shiftMonth(y: CalendarViewData, i: Int): CalendarViewData {
            val calendar = Calendar.getInstance()
            calendar.time = y.referenceDate
            calendar.add(Calendar.MONTH, i)
            return CalendarViewData(
                calendar.time,
                y.currentSelectedDate,
                y.dueDate,
                y.events,
                y.styleService,
                y.transactions
            )
        }

        private fun withDate(y: CalendarViewData, date: Date): CalendarViewData {
            return CalendarViewData(
                y.referenceDate,
                date,
                y.dueDate,
                y.events,
                y.styleService,
                y.transactions
            )
        }

        @Synchronized
        fun appendMonth() {
            // The new month is shifted one month from the reference date of the last item.
            items.add(createNextMonth(items[items.size - 1]))
            notifyDataSetChanged()
        }

        @Synchronized
        fun setDate(date: Date) {
            // Stored items are updated so that later binds show the new date.
            for (i in 0 until items.size) {
                items[i] = withDate(items[i], date)
            }
            // Pages that are already bound are told directly, without notifying the adapter.
            for (h in holders) {
                h.setDate(date)
            }
        }

        internal inner class CalendarDayViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {

            /**
             * The cast holds because onCreateViewHolder always creates a CalendarMonthView.
             */
            private val dayView: CalendarMonthView = itemView as CalendarMonthView

            fun bind(cvd: CalendarViewData, i: Int) {
                // The position is passed through as the month index, and taps go to the shared
                // dayListener.
                dayView.bind(cvd, dayListener, i)
            }

            fun setDate(date: Date) {
                dayView.onSelectedDateChanged(date)
            }
        }
    }

    /**
     * Receives the newly tapped date, and only when it differs from the selected day.
     */
    interface DateSelectListener {
        fun onDateSelected(date: Date)
    }
}
