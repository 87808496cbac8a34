/*
 * Builds a bottom-sheet menu as a vertical LinearLayout: a heading TextView stays first, and
 * setItems puts one tappable row per item under it. The styling and the selection callback are
 * kept in fields and read late. As a result, setStyleService, setItems and
 * setOnItemSelectedListener may be called in any order.
 */
package com.obrito.plugin

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat

/**
 * The content of a menu bottom sheet: a title over a list of tappable items. A tap hands the item
 * to the item-selected listener.
 */
class BottomMenuView(context: Context) : LinearLayout(context) {

    /** One entry of the menu; its title is the row's text. */
    interface Item {
        val title: String
    }

    private val titleView = TextView(context)
    private val itemViews = mutableListOf<TextView>()
    private var styleService: StyleService? = null
    private var onItemSelected: ((Item) -> Unit)? = null

    init {
        orientation = VERTICAL
        // One 16 dp value pads the top and bottom of the sheet, and the sides and bottom of the
        // title.
        val padding = WebViewUtils.dpToPixels(16f).toInt()
        setPadding(0, padding, 0, padding)
        titleView.setPadding(padding, 0, padding, padding)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        ViewCompat.setAccessibilityHeading(titleView, true)
        addView(titleView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setStyleService(styleService: StyleService) {
        this.styleService = styleService
        styleService.palette.setSurfaceBackground(this)
        styleService.palette.styleOnSurfaceText(titleView)
        // This restyles rows that already exist; rows made later are styled in setItems.
        itemViews.forEach { styleService.palette.styleLinkText(it) }
    }

    fun setTitleText(title: String) {
        titleView.text = title
    }

    fun setItems(items: List<Item>) {
        // Only the previous rows are removed, so the title stays and a second call replaces the
        // list rather than appending to it.
        itemViews.forEach { removeView(it) }
        itemViews.clear()
        val padding = WebViewUtils.dpToPixels(16f).toInt()
        items.forEach { item ->
            val row = TextView(context).apply {
                text = item.title
                gravity = Gravity.CENTER_VERTICAL
                minHeight = WebViewUtils.dpToPixels(48f).toInt()
                setPadding(padding, 0, padding, 0)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                AppUtils.setAccessibilityButtonRole(this)
                // The listener is looked up at tap time, so a listener set after setItems still
                // receives taps. With no listener set, a tap does nothing.
                setOnClickListener { onItemSelected?.invoke(item) }
            }
            styleService?.palette?.styleLinkText(row)
            itemViews.add(row)
            addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }

    fun setOnItemSelectedListener(listener: (Item) -> Unit) {
        onItemSelected = listener
    }
}
