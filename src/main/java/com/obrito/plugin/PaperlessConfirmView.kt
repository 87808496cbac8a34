/*
 * Builds the success screen shown after switching to paperless statements: a BaseConfirmView with
 * one body text view and only the primary button visible. bindConfirmation themes the base view,
 * then pulls the header, button and body strings from the goPaperless confirmation refs and fills
 * the body placeholders through fillBody.
 */
package com.obrito.plugin

import android.content.Context
import android.widget.TextView
import androidx.core.widget.TextViewCompat

internal class PaperlessConfirmView(context: Context) : BaseConfirmView(context)
{
    val tvCompleteView: TextView

    init
    {
        tvCompleteView = TextView(context).apply {
            TextViewCompat.setTextAppearance(this, R.style.sypi_body_1)
            WebViewUtils.dpToPixels(16f).toInt().let {
                // 16 dp of padding on the left, top and right, and twice that at the bottom.
                setPadding(it, it, it, it * 2)
            }
        }
        addContent(tvCompleteView)
        setSecondaryVisible(false)
    }


    fun bindConfirmation(ss: StyleService, productName: String, lastFour: String)
    {
        super.applyTheme(ss)

        setHeaderIcon(R.drawable.sypi_ic_success_big)
        ss.getRef("goPaperless",
                "confirmationIntermediateView", "confirmationHeader").also {
            setHeaderText(it.value, it.accessibilityLabel)
        }
        ss.getRef("goPaperless",
                "confirmationIntermediateView", "closeButton")
                .setTextAndDescription(primaryButton)

        tvCompleteView.text = fillBody(ss.getRef("goPaperless",
                "confirmationIntermediateView", "confirmationBody").value,
                productName,
                lastFour)
        ss.getPalette().styleOnSurfaceText(tvCompleteView)
    }

    // Substitutes the product name and masked card number placeholders in the body text.
    fun fillBody(body: String, productName: String, lastFour: String) : String
    {
        // Case-sensitive and replaces every match: body "Use product_name card_number", product
        // "Gold" and lastFour "1234" give "Use Gold x1234".
        return body.replace("product_name", productName, false)
                .replace("card_number", "x$lastFour", false)
    }
}
