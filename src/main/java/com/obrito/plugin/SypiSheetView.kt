/*
 * Builds a sheet with a centred, padded description in place of the main content and only the
 * primary button visible. applyStyle first applies the base style through the StyleService. It
 * then fills the description, the done button text and the header from the OfferStyleRefs. Last,
 * it appends a footnote for each of the two disclaimers below the content.
 */
package com.obrito.plugin

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

/**
 * Sheet view with a title, a description and two disclaimers
 */
class SypiSheetView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0) : RewardView(context, attrs, defStyleAttr) {

    var tvDescription: TextView = TextView(context, null, 0, R.style.sypi_subhead_bold)

    init {
        val padding = WebViewUtils.dpToPixels(22f).toInt()
        tvDescription.setPadding(padding, padding, padding, padding)
        tvDescription.gravity = Gravity.CENTER
        addContent(tvDescription)
        setSecondaryVisible(false)
    }

    /**
     * Each call adds two new footnote views to moreContentLayout, so a second call leaves four
     * footnotes.
     */
    fun applyStyle(style: OfferStyleRefs) {
        super.applyStyle(style.styleService)
        style.descriptionRef.applyText(tvDescription)
        style.doneButtonRef.setTextAndDescription(primaryButton)
        setHeaderText(style.titleRef.value, style.titleRef.accessibilityLabel)
        var footnoteView = createFootnoteView()
        style.disclaimer1Ref.applyBaseStyle(footnoteView)
        moreContentLayout.addView(footnoteView)
        footnoteView = createFootnoteView()
        style.disclaimer2Ref.applyBaseStyle(footnoteView)
        moreContentLayout.addView(footnoteView)
    }
}
