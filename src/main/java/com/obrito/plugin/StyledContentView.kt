/*
 * Adds a padded title to a RewardView's content. On applyStyle it styles the title and both
 * buttons and appends a footnote whose label part is bold.
 */
package com.obrito.plugin

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.widget.TextView

/**
 * Content view with a title, primary and secondary buttons and a styled footnote.
 */
class StyledContentView(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RewardView(context, attrs, defStyleAttr) {
    val tvTitle = TextView(context, null, 0, R.style.sypi_subhead_bold)

    init {
        // 16 dp is converted to pixels and used for all four sides of the title padding.
        WebViewUtils.dpToPixels(16f).toInt().also {
            tvTitle.setPadding(it, it, it, it)
        }
        addContent(tvTitle)
    }

    fun applyStyle(style: StyleHelper) {
        super.applyStyle(style.contentStyle)

        style.title.applyStyleTo(tvTitle)
        style.primaryButton.applyTo(primaryButton)
        style.secondaryButton.applyTo(secondaryButton)

        // Each applyStyle call creates and adds another footnote view.
        val footnote = createFootnoteView()
        moreContentLayout.addView(footnote)

        footnote.text = SpannableStringBuilder(style.footnoteLabel.value).also {
            it.append(" ").append(style.footnoteText.value)
            // The bold span covers only the label: label "Note:" and text "Apply" give "Note:
            // Apply", with characters 0 to 5 in bold.
            it.setSpan(StyleSpan(Typeface.BOLD), 0, style.footnoteLabel.value.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        footnote.contentDescription = style.footnoteLabel.accessibilityValue + style.footnoteText.accessibilityValue
        style.footnoteStyle.bind(footnote)
    }
}
