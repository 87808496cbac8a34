/*
 * Builds an alert card's row of views once, in code, and restyles it on each bind from an
 * AlertItem. init makes the stripe, icon and title and adds them to a horizontal row; bind colours
 * the card, stripe, icon and text and shows or hides the icon.
 */
package com.obrito.plugin.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.obrito.plugin.FormRef
import com.obrito.plugin.StyleService

/**
 * A tappable alert card of account home (frozen card, activate card, account status): a coloured
 * accent stripe, an icon and the alert text, all taken from the bound [AlertItem].
 */
open class BaseAlertView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {

    /**
     * What an alert shows: its icon, its text ref and its colours.
     */
    interface AlertItem {
        /**
         * A drawable resource id; 0 means no icon, and bind then hides the icon view.
         */
        val icon: Int
        fun getSessionState(): StyleService
        fun getStatusRef(): FormRef
        fun getAccentColor(): Int
        fun getTitleColor(): Int
    }

    /**
     * Created once in init; bind only changes their content and colours, so one card can be bound
     * again to another item.
     */
    val accentView: View
    val iconView: ImageView
    val titleView: TextView

    init {
        val density = resources.displayMetrics.density
        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        accentView = View(context)
        // A 4dp stripe the full height of the row; at density 2.0 that is 8px.
        row.addView(accentView, LinearLayout.LayoutParams((4 * density).toInt(), LinearLayout.LayoutParams.MATCH_PARENT))
        iconView = ImageView(context)
        val padding = (12 * density).toInt()
        iconView.setPadding(padding, padding, padding, padding)
        // A 48dp square with 12dp padding on every side leaves 24dp for the drawable.
        row.addView(iconView, LinearLayout.LayoutParams((48 * density).toInt(), (48 * density).toInt()))
        titleView = TextView(context)
        // No left padding: the icon's own right padding separates icon and text.
        titleView.setPadding(0, padding, padding, padding)
        // Width 0 with weight 1 gives the title all width the stripe and icon leave.
        row.addView(titleView, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        isClickable = true
        isFocusable = true
    }

    open fun bind(item: AlertItem) {
        item.getSessionState().palette.setSurfaceBackground(this)
        accentView.setBackgroundColor(item.getAccentColor())
        if (item.icon != 0) {
            iconView.setImageResource(item.icon)
            // Tinted with the accent colour so icon and stripe match.
            iconView.setColorFilter(item.getAccentColor())
            iconView.visibility = View.VISIBLE
        } else {
            iconView.visibility = View.GONE
        }
        val ref = item.getStatusRef()
        ref.setTextAndDescription(titleView)
        titleView.setTextColor(item.getTitleColor())
        // When the ref's value is empty, any description that setTextAndDescription put on the
        // title is cleared.
        if (TextUtils.isEmpty(ref.value)) {
            titleView.contentDescription = null
        }
    }
}
