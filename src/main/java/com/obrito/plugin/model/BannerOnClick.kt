package com.obrito.plugin.model

import android.view.View
import android.widget.ImageView
import com.obrito.plugin.ImageLoader
import com.obrito.plugin.SypiContext
import kotlin.jvm.JvmStatic

/**
 * Click listener for SypiBanner.
 *
 * @param sypi The plugin context.
 * @param banner The banner data.
 */
internal class BannerOnClick(private val sypi: SypiContext, internal val banner: SypiBanner) : View.OnClickListener {

    override fun onClick(view: View) {
        // The tracking event is dispatched before the script action runs.
        sypi.eventTracker.track(BannerEvent(banner))
        sypi.activeView.onScriptAction(banner.scriptType, banner.scriptValue)
    }

    companion object {
        /**
         * Loads the image in the list and sets any click action listener.
         *
         * @param banner The banner object to set the click listener for.
         * @param ivBannerImage The image view to load the banner image into.
         */
        @JvmStatic
        fun loadBannerImageSetOnClick(banner: SypiBanner?, ivBannerImage: ImageView?) {
            // Without an image view there is nothing to load or bind, so the call does nothing.
            if (ivBannerImage == null) {
                return
            }

            // A null banner leaves the image view untouched.
            banner?.let {
                ImageLoader.load(it.imageUrl, ivBannerImage)
                ivBannerImage.contentDescription = it.accessibilityLabel

                // With no script action listener, any listener already on the view stays in place.
                it.getScriptActionListener()?.let { onClickListener ->
                    ivBannerImage.setOnClickListener(onClickListener)
                }
            }
        }
    }
}
