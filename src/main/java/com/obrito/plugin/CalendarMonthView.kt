/*
 * Renders one month of a paged payment calendar into a fixed grid of cells. bind stores the page's
 * data, listener and page index, then calls render, which rebuilds every cell from that data each
 * time. onSelectedDateChanged swaps only the selected date and renders again. Cell taps come back
 * through onCellClick and go out as onDateSelected, while the header arrows go straight to
 * onBackClick and onNextClick.
 */
package com.obrito.plugin

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * One month page of the payment calendar: a title with previous/next buttons, a weekday row and a
 * six-week grid of [CalendarCellView]s. Days before the first valid payment day are disabled, the
 * selected day is highlighted, and days with a pending payment carry an event marker.
 */
internal class CalendarMonthView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs),
    CalendarCellView.CellClickListener {

    interface MonthViewListener {
        fun onDateSelected(ccd: CalendarCellData)
        fun onNextClick()
        fun onBackClick()
    }

    /**
     * Both formats are fixed to Locale.US, so month and weekday names are in English whatever the
     * device language.
     */
    private val titleFormat = SimpleDateFormat("MMMM yyyy", Locale.US)
    private val headerFormat = SimpleDateFormat("EEE", Locale.US)
    private val titleView: TextView
    private val backButton: ImageButton
    private val nextButton: ImageButton
    private val grid: LinearLayout
    /**
     * There are 49 cells in row order: indexes 0 to 6 are the weekday header, and 7 to 48 are the
     * six week rows.
     */
    private val cells = ArrayList<CalendarCellView>()

    private var listener: MonthViewListener? = null
    private var data: CalendarViewData? = null
    /**
     * Index of this page; on page 0 the back button is disabled and dimmed.
     */
    private var position = 0

    init {
        orientation = VERTICAL
        val header = LinearLayout(context)
        header.orientation = HORIZONTAL
        header.gravity = Gravity.CENTER_VERTICAL
        backButton = ImageButton(context).apply {
            setImageResource(android.R.drawable.ic_media_previous)
            setBackgroundColor(0)
            contentDescription = "Previous month"
            setOnClickListener { listener?.onBackClick() }
        }
        nextButton = ImageButton(context).apply {
            setImageResource(android.R.drawable.ic_media_next)
            setBackgroundColor(0)
            contentDescription = "Next month"
            setOnClickListener { listener?.onNextClick() }
        }
        titleView = TextView(context).apply { gravity = Gravity.CENTER }
        header.addView(backButton)
        header.addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        header.addView(nextButton)
        addView(header, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        grid = LinearLayout(context)
        grid.orientation = VERTICAL
        // One weekday row plus six week rows.
        for (row in 0 until 7) {
            val rowView = LinearLayout(context)
            rowView.orientation = HORIZONTAL
            for (column in 0 until 7) {
                val cell = CalendarCellView(context)
                rowView.addView(cell, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
                cells.add(cell)
            }
            grid.addView(rowView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
        addView(grid, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun bind(cvd: CalendarViewData, monthListener: MonthViewListener, index: Int) {
        data = cvd
        listener = monthListener
        position = index
        render()
    }

    /**
     * Before the first bind there is no data, and the call does nothing.
     */
    fun onSelectedDateChanged(date: Date) {
        val current = data ?: return
        data = current.copy(currentSelectedDate = date)
        render()
    }

    override fun onCellClick(view: CalendarCellView) {
        val cellData = view.cellData
        // Weekday cells and out-of-month cells have no date, so their taps are ignored.
        if (cellData.date == null) return
        listener?.onDateSelected(cellData)
    }

    private fun render() {
        val cvd = data ?: return
        val styling = cvd.styleService?.palette
        val month = Calendar.getInstance()
        month.time = cvd.referenceDate
        month.set(Calendar.DAY_OF_MONTH, 1)
        titleView.text = titleFormat.format(month.time)
        styling?.styleOnSurfaceText(titleView)
        backButton.isEnabled = position > 0
        backButton.alpha = if (position > 0) 1f else 0.38f

        // This is worked out from the current time on every render. After the cut-off, the
        // disabled range grows by a day on the next redraw.
        val firstPayable = addDayValidPaymentTime(Calendar.getInstance()).time
        val eventDates = ArrayList<Date>()
        // Only the Date entries of events count. Pending transactions whose scheduled date doesn't
        // parse with the short date format are skipped.
        cvd.events?.forEach { if (it is Date) eventDates.add(it) }
        cvd.getPendingTransactions()?.forEach { transaction ->
            runCatching { SimpleDateFormat(AppUtils.shortDateFormat, Locale.US).parse(transaction.scheduledDate) }
                .getOrNull()?.let { eventDates.add(it) }
        }

        // Weekday initials, starting on Sunday.
        val weekday = Calendar.getInstance()
        // This moves to the Sunday of the current week, then steps one day per column. Each header
        // shows the first letter of the US abbreviation.
        weekday.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY)
        for (column in 0 until 7) {
            val name = headerFormat.format(weekday.time)
            cells[column].bind(CalendarCellData(null, CalendarCellView.CellState.WEEKDAY, "", name.substring(0, 1), styling = styling), null)
            weekday.add(Calendar.DAY_OF_MONTH, 1)
        }

        val day = month.clone() as Calendar
        // Backs up to the Sunday on or before the 1st. For example, a month starting on Wednesday
        // (DAY_OF_WEEK 4) steps back 4 - 1 = 3 days.
        day.add(Calendar.DAY_OF_MONTH, -(month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY))
        val now = Date(System.currentTimeMillis())
        // Six rows of seven always cover a month: a 31-day month starting on Saturday fills all
        // six.
        for (i in 7 until cells.size) {
            val date = day.time
            val inMonth = day.get(Calendar.MONTH) == month.get(Calendar.MONTH)
            // The first match wins, so a selected day before the first payable day shows as
            // disabled.
            val state = when {
                !inMonth -> CalendarCellView.CellState.HIDDEN
                DateUtils.isEarlierDay(date, firstPayable) -> CalendarCellView.CellState.DISABLED
                isSameDay(date, cvd.currentSelectedDate) -> CalendarCellView.CellState.SELECTED
                else -> CalendarCellView.CellState.ACTIVE
            }
            // The due-date header and flag are set even on hidden cells outside the month, while
            // the event marker needs an in-month day.
            val cellData = CalendarCellData(
                date = if (inMonth) date else null,
                cellType = state,
                headerText = if (isSameDay(date, cvd.dueDate)) "Due" else "",
                primaryText = if (inMonth) day.get(Calendar.DAY_OF_MONTH).toString() else "",
                hasEvent = inMonth && eventDates.any { isSameDay(it, date) },
                isDueDate = isSameDay(date, cvd.dueDate),
                isCurrentDay = isSameDay(date, now),
                styling = styling
            )
            cells[i].bind(cellData, this)
            day.add(Calendar.DAY_OF_MONTH, 1)
        }
    }
}
