/*
 * Renders one day or weekday header of the month calendar as an inflated ConstraintLayout driven
 * by a CalendarCellData. bind stores the data and listener, sets both texts, then picks one render
 * method by cellType to set colors, circle and marker visibility, clickability and the
 * accessibility description; an event marker is shown last if hasEvent. setActive, setSelected and
 * refreshCell all rebind from the stored cellData, so bind must have run first or the lateinit
 * field throws. Clicks reach the stored listener through the companion's onCellClicked.
 */
package com.obrito.plugin

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Represents a cell inside the month calendar view.
 */
internal class CalendarCellView(context: Context) : ConstraintLayout(context) {
    private val centerText: AppCompatTextView
    private val headerText: AppCompatTextView
    private val eventMarker: AppCompatImageView
    private val circleView: ImageView

    //formatter for the content description date
    private val dateFormat: SimpleDateFormat = SimpleDateFormat("EEE, MMMM d yyyy", Locale.US)

    //color constants
    private val opaqueAlpha = 255
    private val grayColor = 0xFFCCCCCC.toInt()
    private val defaultTextColor = Color.BLACK
    private val selectedColor = Color.GREEN

    //view model data
    lateinit var cellData: CalendarCellData

    //click listener
    private var listener: CellClickListener? = null

    /**
     * WEEKDAY, DISABLED and HIDDEN cells are made non-clickable and hidden from accessibility;
     * only ACTIVE and SELECTED take clicks.
     */
    enum class CellState {
        WEEKDAY,
        ACTIVE,
        SELECTED,
        DISABLED,
        HIDDEN
    }

    /**
     * interface for handling click events on the cell view.
     */
    interface CellClickListener {
        fun onCellClick(view: CalendarCellView)
    }

    /**
     * The inflate call attaches the layout to this view, so the findViewById calls that follow can
     * only succeed after it.
     */
    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.sypi_calendar_cell_view, this, true)
        centerText = findViewById(R.id.tvCenterContent)
        headerText = findViewById(R.id.tvHeaderContent)
        eventMarker = findViewById(R.id.ivEventMarker)
        circleView = findViewById(R.id.ivCircle)

        // Read once at construction; at 240 dpi the texts drop to 13 and 10 sp, while at 420 dpi
        // the layout's own sizes stay.
        val densityDpi = resources.displayMetrics.densityDpi
        //smaller text so the view stays usable at low density
        if (densityDpi < 300) {
            centerText.textSize = 13f
            headerText.textSize = 10f
        }
    }

    /**
     * converts the selected cell to a non selected cell.
     */
    fun setActive() {
        // copy keeps every other field, and the rebind reuses the listener stored by the last
        // bind.
        cellData = cellData.copy(cellType = CellState.ACTIVE)
        refreshCell()
    }

    /**
     * sets the current cell as selected.
     */
    fun setSelected() {
        cellData = cellData.copy(cellType = CellState.SELECTED)
        refreshCell()
    }

    /**
     * Updates the cell view with the current cell data.
     */
    fun refreshCell() {
        bind(cellData, listener)
    }

    /**
     * With no date the method returns early, leaving whatever description the view already had.
     */
    private fun updateContentDescription() {
        val date = cellData.date ?: return
        val dateText = dateFormat.format(date)
        // SELECTED is checked before isCurrentDay, so a selected current day reads "<date>.
        // selected" rather than "<date>, today"; other cells read "<header>, <date>".
        val description: String = when {
            cellData.cellType == CellState.SELECTED -> {
                java.lang.String.format("%s%s", dateText, ". selected")
            }
            cellData.isCurrentDay -> {
                java.lang.String.format("%s%s", dateText, ", today")
            }
            else -> {
                java.lang.String.format("%s, %s", cellData.headerText, dateText)
            }
        }
        contentDescription = description
    }

    /**
     * Binds the data from the cell view model to the center content, header content , the click
     * listener and updates all the colors/visibilities in the views.
     * @param cellData the view model
     * @param listener click listener if any
     */
    fun bind(cellData: CalendarCellData, listener: CellClickListener?) {
        // The listener is stored so that refreshCell can rebind with it later.
        this.cellData = cellData
        this.listener = listener
        centerText.text = cellData.primaryText
        headerText.text = cellData.headerText
        when (cellData.cellType) {
            CellState.WEEKDAY -> {
                renderWeekday()
            }
            CellState.ACTIVE -> {
                renderActive()
            }
            CellState.SELECTED -> {
                renderSelected()
            }
            CellState.DISABLED -> {
                renderDisabled()
            }
            CellState.HIDDEN -> {
                renderHidden()
            }
        }
        // Runs after the render step, so a WEEKDAY cell with hasEvent still shows the marker that
        // renderWeekday hid; this branch only ever shows the marker, never hides it.
        if (cellData.hasEvent) {
            showEventMarker()
        }
    }

    /**
     * Besides dropping clicks, this hides the circle, so selected styling never survives on a
     * disabled, hidden or weekday cell.
     */
    private fun disableInteraction() {
        importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        setOnClickListener(null)
        isClickable = false
        isFocusable = false
        circleView.visibility = View.GONE
    }

    private fun enableInteraction() {
        importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        isClickable = true
        isFocusable = true
        // The companion casts the clicked view back to CalendarCellView, which holds because the
        // listener is registered on this cell.
        this.setOnClickListener({ view -> onCellClicked(this@CalendarCellView, view) })
    }

    private fun renderWeekday() {
        disableInteraction()
        val styling = cellData.styling
        val color = styling?.primaryColor() ?: defaultTextColor
        centerText.setTextColor(color)
        headerText.visibility = View.INVISIBLE
        eventMarker.visibility = View.INVISIBLE
    }

    /**
     * Non selected active cell marked as a due date.
     */
    private fun renderToday() {
        circleView.visibility = View.GONE
        val styling = cellData.styling
        val color = styling?.primaryColor() ?: defaultTextColor
        headerText.setTextColor(color)
        centerText.setTextColor(color)
        updateContentDescription()
    }

    /**
     * renderActive calls this for the current day: the circle is filled with quaternaryColor and
     * the texts use onQuaternaryColor.
     */
    private fun renderTodayEvent() {
        val styling = cellData.styling
        val color = styling?.onQuaternaryColor() ?: defaultTextColor
        centerText.setTextColor(color)
        headerText.setTextColor(color)
        val quat = quaternaryColor
        circleView.setColorFilter(quat)
        circleView.visibility = View.VISIBLE
        updateContentDescription()
    }

    /**
     * Missing styling or a quaternary of Color.WHITE yields 0xFFCCCCCC; any other color passes
     * through unchanged.
     */
    private val quaternaryColor: Int
        get() {
            val quat = cellData.styling?.quaternaryColor()
            return if (quat == null || quat == Color.WHITE) {
                grayColor
            } else quat
        }

    /**
     * isDueDate is tested first, so a day that is both the due date and the current day renders as
     * a due date without the circle.
     */
    private fun renderActive() {
        enableInteraction()
        if (cellData.isDueDate) {
            renderToday()
            return
        }
        if (cellData.isCurrentDay) {
            renderTodayEvent()
            return
        }
        val styling = cellData.styling
        val color = styling?.onSurfaceColor() ?: defaultTextColor
        centerText.setTextColor(color)
        headerText.setTextColor(color)
        circleView.visibility = View.GONE
        updateContentDescription()
    }

    /**
     * Without styling the circle falls back to green and the texts to white.
     */
    private fun renderSelected() {
        enableInteraction()
        val styling = cellData.styling
        val circleColor = styling?.primaryColor() ?: selectedColor
        val textColor = cellData.styling?.onPrimaryColor() ?: Color.WHITE
        circleView.setColorFilter(circleColor)
        circleView.visibility = View.VISIBLE
        centerText.setTextColor(textColor)
        headerText.setTextColor(textColor)
        updateContentDescription()
    }

    /**
     * The 0.38 alpha is set here only, and no other render method sets it back, so a cell rebound
     * from DISABLED keeps faded text.
     */
    private fun renderDisabled() {
        disableInteraction()
        val styling = cellData.styling
        val grayTextColor = styling?.onSurfaceColor() ?: 0xFFCCCCCC.toInt()
        centerText.setTextColor(grayTextColor)
        centerText.alpha = 0.38f
        headerText.setTextColor(grayTextColor)
        headerText.alpha = 0.38f
    }

    /**
     * GONE collapses the texts, and no other render method restores their visibility.
     */
    private fun renderHidden() {
        disableInteraction()
        headerText.visibility = View.GONE
        centerText.visibility = View.GONE
        eventMarker.visibility = View.GONE
    }

    /**
     * Without styling the marker is tinted green, the same fallback the selected circle uses.
     */
    private fun showEventMarker() {
        val styling = cellData.styling
        val markerColor = styling?.successColor() ?: selectedColor
        eventMarker.setColorFilter(markerColor)
        eventMarker.visibility = View.VISIBLE
    }

    companion object {
        /**
         * A null listener makes the click do nothing.
         */
        private fun onCellClicked(cell: CalendarCellView, view: View) {
            if (cell.listener != null)
                cell.listener!!.onCellClick(view as CalendarCellView)
        }
    }
}
