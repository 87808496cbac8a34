/*
 * Shows an error message in a confirm-style view with a warning header and only the primary
 * button. The text view is built in init, but the message and theme are applied in applyTheme, so
 * errorMessage must be set before applyTheme runs for it to appear.
 */
package com.obrito.plugin

import android.content.Context
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.widget.TextViewCompat

class ErrorMessageView(context: Context) : BaseConfirmView(context) {
    val tvCompleteView: TextView

    var errorMessage: String = ""

    init {
        tvCompleteView = TextView(context).apply {
            TextViewCompat.setTextAppearance(this, R.style.sypi_body_1)
            // Sixteen dp on each side, with the bottom doubled to 32 dp.
            val padding = WebViewUtils.dpToPixels(16f).toInt()
            setPadding(padding, padding, padding, padding * 2)
        }
        addContent(tvCompleteView)
        // Hides the secondary button.
        setSecondaryVisible(false)
    }

    /**
     * The primary constructor and init run first; the message set here still shows because the
     * text is only written in applyTheme.
     */
    constructor(context: Context, errorMessage: String) : this(context) {
        this.errorMessage = errorMessage
    }

    override fun applyTheme(ss: StyleService) {
        super.applyTheme(ss)
        setHeaderIcon(R.drawable.sypi_ic_warning_big)
        ss.getRef("error", "customerService", "title").also {
            setHeaderText(it.value, it.accessibilityLabel)
        }
        // The primary button takes its text and style from the paperless failure close-button
        // reference.
        ss.getRef("goPaperless", "failureIntermediateView", "closeButton").apply {
            applyButtonPrimary(primaryButton)
        }
        tvCompleteView.text = errorMessage
        ss.getPalette().styleOnSurfaceText(tvCompleteView)
        // Pin the header text and icon to the top of the parent
        val set = ConstraintSet()
        // Cloning the current constraints means only the connections and margin set below change.
        set.clone(rootLayout)
        set.connect(R.id.headerText, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        set.connect(R.id.headerIcon, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        // Drops the header text's bottom margin after pinning it to the top.
        set.setMargin(R.id.headerText, ConstraintSet.BOTTOM, 0)
        set.applyTo(rootLayout)
    }
}
