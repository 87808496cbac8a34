/*
 * Builds a horizontal row in code: a 24 dp icon, a title that takes the remaining width and a 24
 * dp caret, all inside 16 dp padding. bind fills in the icon and title and makes the title the
 * row's accessibility label. It then applies the StyleService palette to the background, the text
 * and both images. setup only calls bind.
 */
package com.obrito.plugin.cardhub

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.obrito.plugin.WebViewUtils
import com.obrito.plugin.R
import com.obrito.plugin.StyleService

/**
 * One tappable option row of the card hub and the lost/stolen screen: an icon, a title and a
 * caret. Callers give each row's children their own ids after binding.
 */
class OptionView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    val ivIcon: ImageView = ImageView(context)
    val tvTitle: TextView = TextView(context)
    val ivArrow: ImageView = ImageView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // Makes the row itself, not its children, take taps and focus.
        isClickable = true
        isFocusable = true
        val pad = WebViewUtils.dpToPixels(16f).toInt()
        setPadding(pad, pad, pad, pad)
        val iconSize = WebViewUtils.dpToPixels(24f).toInt()
        addView(ivIcon, LayoutParams(iconSize, iconSize))
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        // Zero width with weight 1 lets the title fill the space between icon and caret, which
        // keeps the caret at the end.
        addView(tvTitle, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply {
            marginStart = pad
            marginEnd = pad
        })
        ivArrow.setImageResource(R.drawable.sypi_ic_option_caret)
        addView(ivArrow, LayoutParams(iconSize, iconSize))
    }

    fun bind(ss: StyleService, @DrawableRes icon: Int, title: String) {
        ivIcon.setImageResource(icon)
        tvTitle.text = title
        contentDescription = title
        ss.palette.setSurfaceBackground(this)
        ss.palette.styleOnSurfaceText(tvTitle)
        ss.palette.tintImage(ivIcon, "primary")
        ss.palette.tintImage(ivArrow, "primary")
    }

    fun setup(ss: StyleService, @DrawableRes icon: Int, title: String) {
        bind(ss, icon, title)
    }
}
