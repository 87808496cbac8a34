/*
 * Builds a rewards enrollment card from a fixed three-line body inflated into the parent
 * RewardView's content area. Text, button labels and a five-line footnote block are then filled
 * from RewardsEnrollmentRefs. The constructor must run first to bind the text views, and
 * applyStyle then styles them and appends the footnotes.
 */
package com.obrito.plugin

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.widget.TextViewCompat

class RewardRedeemCard constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
    ) : RewardView(context, attrs, defStyleAttr)
{
    val contentView: View
    var tvCardText1: TextView
    var tvCardText2: TextView
    var tvCardText3: TextView

    init {
        // Inflated without attaching. The lookups below search this view, so they rely on
        // addContent having placed the child in it.
        val childView = LayoutInflater.from(context).inflate(R.layout.sypi_auto_reward_redeem_enrollment, this, false)
        contentView = childView
        addContent(contentView)

        tvCardText1 = findViewById(R.id.cardText1)
        tvCardText2 = findViewById(R.id.cardText2)
        tvCardText3 = findViewById(R.id.cardText3)
    }

    fun applyStyle(style: RewardsEnrollmentRefs) {
        super.applyStyle(style.sessionState)

        style.cardText1Ref.applyText(tvCardText1)
        style.cardText2Ref.applyText(tvCardText2)
        style.cardText3Ref.applyText(tvCardText3)

        style.enrollButtonRef.setTextAndDescription(primaryButton)
        style.cancelButtonRef.setTextAndDescription(secondaryButton)

        // Each call appends five footnotes and never clears moreContentLayout, so calling
        // applyStyle twice shows them twice.
        var childView = createFootnoteView()
        style.exampleTitleRef.applyQuaternaryStyle(childView)
        // Applied after the quaternary style, so the bold footnote appearance wins for any
        // attribute both set.
        TextViewCompat.setTextAppearance(childView, R.style.sypi_footnote_bold)
        moreContentLayout.addView(childView)

        childView = createFootnoteView()
        style.exampleSubtitleRef.applyQuaternaryStyle(childView)
        moreContentLayout.addView(childView)

        childView = createFootnoteView()
        style.exampleText1Ref.applyQuaternaryStyle(childView)
        moreContentLayout.addView(childView)

        childView = createFootnoteView()
        style.exampleText2Ref.applyQuaternaryStyle(childView)
        moreContentLayout.addView(childView)

        childView = createFootnoteView()
        style.exampleText3Ref.applyQuaternaryStyle(childView)
        moreContentLayout.addView(childView)

        style.palette.setQuaternaryBackground(moreContentLayout)
    }
}
