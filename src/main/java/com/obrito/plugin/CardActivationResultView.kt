package com.obrito.plugin

import android.content.Context
import android.widget.TextView
import androidx.core.widget.TextViewCompat

/**
 * Card shown after a successful activation: a success header, a message naming the activated
 * product, and one button that leaves to the account screen.
 */
class CardActivationResultView(context: Context, private val productName: String) :
    FloatingCardView(context) {

    val messageView: TextView = TextView(context)

    init {
        val pad = WebViewUtils.dpToPixels(16f).toInt()
        messageView.setPadding(pad, pad, pad, pad)
        TextViewCompat.setTextAppearance(messageView, R.style.sypi_body_1)
        addContent(messageView)
        // Only the continue button is shown.
        setSecondaryVisible(false)
    }

    override fun applyTheme(styles: StyleService) {
        super.applyTheme(styles)
        setHeaderIcon(R.drawable.sypi_ic_success)
        styles.getRef("activateCard", "postLogin", "successTitle").also {
            setHeaderText(it.value, it.accessibilityLabel)
        }
        // The message's key token stands for the product name, e.g. "Your {key} card is active".
        styles.getRef("activateCard", "postLogin", "successSubtitle").also {
            styles.palette.styleOnSurfaceText(messageView)
            val text = if (it.key.isEmpty()) it.value else it.value.replace(it.key, productName)
            messageView.text = text
            messageView.contentDescription = text
        }
        styles.getRef("activateCard", "postLogin", "resultButton").setTextAndDescription(primaryButton)
    }
}
