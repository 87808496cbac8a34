/*
 * Extends RewardView with a confirmation body that shows a card title and a formatted rewards
 * amount. The content layout is inflated and attached during construction. applyStyle then styles
 * the base view, title, amount, divider and both buttons, appends three footnotes and writes the
 * amount.
 */
package com.obrito.plugin

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

/**
 * Confirmation view for redeeming rewards, with title, amount and confirmation / cancel buttons
 *
 */
internal class RewardRedeemConfirmView(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RewardView(context, attrs, defStyleAttr) {

    /**
     * Inflated with attachToRoot false, then attached in the init block below through addContent.
     */
    val contentView: View = LayoutInflater.from(context)
            .inflate(R.layout.sypi_reward_redeem_confirm_view, this, false)

    /**
     * Kotlin runs initializers in declaration order, so the findViewById properties below run
     * after this and can find views in the added content.
     */
    init {
        addContent(contentView)
    }

    val tvCardTitle: TextView = findViewById(R.id.tvCardTitle)
    val tvAmountValue: TextView = findViewById(R.id.tvAmountValue)
    val tvAmount : TextView = findViewById(R.id.tvAmount)
    val divider : View = findViewById(R.id.divider)


    /**
     * Sets style, title and description content
     *
     */
    fun applyStyle(
            style: RewardRedeemStyle,
            amount: Int
    ) {
        super.applyStyle(style.baseStyle)
        style.cardTitle.applyTextStyle(tvCardTitle)
        style.amountLabel.applyTextStyle(tvAmount)
        style.amountValue.applyColor(divider)
        style.amountValue.applyColor(tvAmountValue)
        style.primaryButton.applyColor(primaryButton)
        style.secondaryButton.applyColor(secondaryButton)

        // Footnotes are appended, so calling applyStyle twice adds a second set of three.
        val footnote1 = createFootnoteView()
        style.footnote1.setTextOn(footnote1)
        moreContentLayout.addView(footnote1)

        val footnote2 = createFootnoteView()
        style.footnote2.setTextOn(footnote2)
        moreContentLayout.addView(footnote2)

        val footnote3 = createFootnoteView()
        style.footnote3.setTextOn(footnote3)
        moreContentLayout.addView(footnote3)

        // amount is in cents, so for example 1250 is formatted as a currency string for 12.50.
        val stringValue = AppUtils.formatCentsAsCurrency(amount)
        tvAmountValue.text = stringValue
    }
}
