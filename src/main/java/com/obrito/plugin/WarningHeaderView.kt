/*
 * Warning banner built on RewardView. A padded body-text TextView is added as content with the
 * secondary button shown. applyStyle sets the header text, button and text styles from a
 * ContainerStyle and places a warning icon at the header's start.
 */
package com.obrito.plugin

import android.content.Context
import android.widget.TextView
import androidx.core.widget.TextViewCompat

internal class WarningHeaderView(context: Context) : RewardView(context) {
    val textView: TextView = TextView(context)

    init {
        val pad = WebViewUtils.dpToPixels(16f).toInt()
        textView.setPadding(pad, pad, pad, pad)
        TextViewCompat.setTextAppearance(textView, R.style.sypi_body_1)
        addContent(textView)
        setSecondaryVisible(true)
    }

    fun applyStyle(style: ContainerStyle) {
        super.applyStyle(style.paymentState)

        val formRef = style.formRef
        setHeaderText(formRef.getValue(), formRef.getAccessibilityLabel())
        style.primaryButtonStyle.applyButtonTertiary(primaryButton)
        style.secondaryButtonStyle.applyButtonSecondary(secondaryButton)
        style.textStyle.applyText(textView)
        headerText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sypi_ic_warning_big, 0, 0, 0)
    }
}
