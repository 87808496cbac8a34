/*
 * Builds a floating card for a quick screen error. init adds a padded body TextView and hides the
 * secondary action. applyTheme sets the warning icon and fills the header, close button and body
 * text from the apply/quickScreen/errorView style refs. init sets no text, so the card shows its
 * texts only after applyTheme runs.
 */
package com.obrito.plugin

import android.content.Context
import android.widget.TextView
import androidx.core.widget.TextViewCompat

/**
 * Error screen shown for quick screen
 */
class ErrorScreenView(context: Context): FloatingCardView(context) {

    val tvBodyView: TextView = TextView(context)

    init {
        TextViewCompat.setTextAppearance(tvBodyView, R.style.sypi_body_1)
        val padding = WebViewUtils.dpToPixels(16f).toInt()
        // Uses 16dp on the top and sides and twice that, 32dp, on the bottom.
        tvBodyView.setPadding(padding, padding, padding, padding * 2)
        addContent(tvBodyView)
        setSecondaryVisible(false)
    }

    override fun applyTheme(ss: StyleService) {
        super.applyTheme(ss)
        setHeaderIcon(R.drawable.sypi_ic_warning_big)
        val titleStyle = ss.getRef("apply", "quickScreen", "errorView", "errorHeader")
        setHeaderText(titleStyle.value, titleStyle.accessibilityLabel)
        ss.getRef("apply", "quickScreen", "errorView", "closeButton").setTextAndDescription(primaryButton)
        ss.getRef("apply", "quickScreen", "errorView", "errorBody").applyText(tvBodyView)
    }
}
