package com.obrito.plugin

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

/**
 * Success screen after a points redemption: the title as header, the redeemed amount with its
 * description on the card, the disclaimers below and a done button.
 */
class RedeemRewardsView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RewardView(context, attrs, defStyleAttr) {

    val tvAmount = TextView(context, null, 0, R.style.sypi_subhead_bold)
    val tvDescription = TextView(context)

    init {
        val padding = WebViewUtils.dpToPixels(16f).toInt()
        tvAmount.setPadding(padding, padding, padding, 0)
        tvAmount.gravity = Gravity.CENTER_HORIZONTAL
        tvDescription.setPadding(padding, padding * 3, padding, padding)
        tvDescription.gravity = Gravity.CENTER_HORIZONTAL
        addContent(tvAmount)
        addContent(tvDescription)
        setSecondaryVisible(false)
    }

    /**
     * [index] is the redeemed amount in cents, as given to the confirmation screen.
     */
    fun bind(styles: RedeemRewardsStyles, index: Int) {
        super.applyStyle(styles.styleService)
        setHeaderText(styles.title.value, styles.title.accessibilityLabel)
        tvAmount.text = AppUtils.formatCentsAsCurrency(index)
        tvAmount.setTextColor(styles.palette.accentColor())
        styles.description.applyText(tvDescription)
        styles.doneButton.setTextAndDescription(primaryButton)

        for (disclaimer in listOf(styles.disclaimer1, styles.disclaimer2, styles.disclaimer3)) {
            val footnote = createFootnoteView()
            disclaimer.applyBaseStyle(footnote)
            moreContentLayout.addView(footnote)
        }
    }
}
