/*
 * Fills one full-size tutorial page with an image, title and message. init inflates the page
 * layout into this FrameLayout and caches its three child views. bindPage tints the two layers of
 * the page's icon with the page palette, then applies the header and action texts.
 */
package com.obrito.plugin

import android.content.Context
import android.graphics.drawable.LayerDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

class TutorialPageView(context: Context) : FrameLayout(context) {
    internal val tutorialImage: ImageView
    internal val tvTitle: TextView
    internal val tvMessage: TextView

    init {
        // MATCH_PARENT in both directions makes each page fill its container.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        LayoutInflater.from(context).inflate(R.layout.sypi_tutorial_pager_item, this, true)
        tutorialImage = findViewById(R.id.tutorialImage)
        tvTitle = findViewById(R.id.tvTitle)
        tvMessage = findViewById(R.id.tvMessage)
    }

    fun bindPage(page: StyledPanel) {
        // iconResId must name a layer-list drawable with layers R.id.background and
        // R.id.foreground. Otherwise the cast or a later setTint fails.
        val stillImage = ResourcesCompat.getDrawable(
            resources,
            page.iconResId,
            context.theme
        ) as LayerDrawable
        val background = stillImage.findDrawableByLayerId(R.id.background)
        val foreground = stillImage.findDrawableByLayerId(R.id.foreground)
        // The background takes the quaternary color and the foreground takes its on-quaternary
        // pair, so the icon contrasts with its backdrop.
        background.setTint(page.palette.quaternaryColor())
        foreground.setTint(page.palette.onQuaternaryColor())
        tutorialImage.setImageDrawable(stillImage)
        // The header ref fills tvMessage, shown at 60% opacity, while the action ref fills
        // tvTitle.
        page.headerRef.applyText(tvMessage)
        tvMessage.alpha = 0.6f
        page.actionRef.applyText(tvTitle)
    }
}
