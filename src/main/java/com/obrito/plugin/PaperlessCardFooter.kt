/*
 * Wraps an already inflated footer layout, looks up its caret and label once, and forwards taps to
 * an optional listener. applyStyle themes the background, caret and label from a StyleService and
 * marks the footer as a button for accessibility, while show and hide toggle its visibility.
 */
package com.obrito.plugin

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

/**
 * Footer of the paperless card with a label and a caret.
 */
internal class PaperlessCardFooter(private val footer: ViewGroup) {
    /**
     * These lookups run at construction, so the footer passed in must already contain both ids.
     */
    private val caret: ImageView = footer.findViewById(R.id.ivPaperlessCaret)
    private val label: TextView = footer.findViewById(R.id.tvPaperlessLabel)

    var listener: FooterListener? = null

    fun applyStyle(styleService: StyleService) {
        footer.backgroundTintList = ColorStateList.valueOf(styleService.palette.quaternaryColor())
        styleService.palette.tintImage(caret, "primary")
        styleService.getRef("account","home","activity","goPaperlessLabel").applyQuaternaryStyle(label)
        AppUtils.setAccessibilityButtonRole(footer)
    }

    /**
     * Makes the [footer] visible
     */
    fun show() {
        footer.visibility = View.VISIBLE
    }

    /**
     * Hides the [footer]
     */
    fun hide() {
        // GONE also removes the footer from layout, not just from view.
        footer.visibility = View.GONE
    }

    interface FooterListener {
        fun onFooterClick()
    }

    init {
        footer.setOnClickListener {
            // When no listener is set, taps are ignored.
            listener?.onFooterClick()
        }
    }
}
