package com.obrito.plugin

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The rewards figures on the account-home rewards card: the current rewards balance and, below
 * it, how many reward certificates can be redeemed now.
 */
class RewardsProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * What the card shows: the balance text and a caption under it.
     */
    open class ProgressData(val balanceText: String, val caption: String)

    /**
     * The card's data taken from the loaded rewards.
     */
    class ProgressModel(rewards: Rewards) : ProgressData(
        AppUtils.formatCentsAsCurrency(rewards.correctedBalance),
        certificatesCaption(rewards.redeemableCertificates.size)
    )

    val balanceView: TextView = TextView(context)
    val captionView: TextView = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        balanceView.textSize = 28f
        balanceView.gravity = Gravity.CENTER
        captionView.gravity = Gravity.CENTER
        addView(balanceView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(captionView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun applyStyle(paymentState: StyleService) {
        val styler = paymentState.palette
        balanceView.setTextColor(styler.primaryColor())
        styler.styleOnSurfaceText(captionView)
    }

    fun setProgress(data: ProgressData?) {
        balanceView.text = data?.balanceText ?: ""
        captionView.text = data?.caption ?: ""
        contentDescription = listOfNotNull(data?.balanceText, data?.caption).joinToString(" ")
    }

    companion object {
        @JvmStatic
        fun certificatesCaption(count: Int): String = when (count) {
            0 -> "No rewards to redeem yet"
            1 -> "1 reward ready to redeem"
            else -> "$count rewards ready to redeem"
        }
    }
}
