/*
 * Shows a reward-style screen with a centred bold description added to the content area and the
 * secondary action hidden. The constructor sets up the description view. applyStyle then fills in
 * the texts, the done button and the header from an AutoEnrollSuccess style, and appends three
 * footnote views built from its disclaimers.
 */
package com.obrito.plugin

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

/**
 * View with a centered description below the content and three disclaimers.
 */
@SuppressLint("ViewConstructor")
class ExpandableInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RewardView(context, attrs, defStyleAttr) {

    var tvDescription: TextView = TextView(context, null, 0, R.style.sypi_subhead_bold)
    init {
        // Converts 22 dp to pixels for the current display and uses the result as equal padding on
        // all four sides.
        val padding = WebViewUtils.dpToPixels(22f).toInt()
        tvDescription.setPadding(padding, padding, padding, padding)
        tvDescription.gravity = Gravity.CENTER_HORIZONTAL
        addContent(tvDescription)
        setSecondaryVisible(false)
    }

    /**
     * Every call appends three new footnote views to moreContentLayout, so calling it twice leaves
     * six footnotes.
     */
    internal fun applyStyle(style:AutoEnrollSuccess) {
        super.applyStyle(style.strings)
        style.description.applyText(tvDescription)
        val primary = primaryButton
        style.doneButton.setTextAndDescription(primary)

        setHeaderText(style.title.value, style.title.accessibilityLabel)

        // disclaimers
        val footnote1View = this.createFootnoteView()
        style.disclaimer1.applyBaseStyle(footnote1View)
        this.moreContentLayout.addView(footnote1View)

        val footnote2View = this.createFootnoteView()
        style.disclaimer2.applyBaseStyle(footnote2View)
        this.moreContentLayout.addView(footnote2View)

        val footnote3View = this.createFootnoteView()
        style.disclaimer3.applyBaseStyle(footnote3View)
        this.moreContentLayout.addView(footnote3View)
    }
}
