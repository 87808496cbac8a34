/*
 * Loads a remote image into an ImageView with Glide, as a Bitmap with a 60-second timeout. Empty
 * URLs and null views are logged and skipped. A private CustomTarget puts the bitmap or
 * placeholder into the view.
 */
package com.obrito.plugin

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.obrito.plugin.utility.SypiLog

internal abstract class ImageLoader {

    companion object {

        @JvmStatic
        fun load(url: String?, imageView: ImageView?) {

            // Passes 0 as the placeholder resource id.
            loadWithPlaceholder(url, imageView, 0)
        }

        @JvmStatic
        fun loadWithPlaceholder(url: String?, imageView: ImageView?, placeHolder: Int) {

            // TextUtils.isEmpty is true for both null and "", so both cases stop here.
            if (TextUtils.isEmpty(url)) {

                SypiLog.e("SyPI", "Unable to load image. Bad url")
                return
            }

            // Checked after the URL, so a call with both bad logs only the URL error.
            if (imageView == null) {

                SypiLog.e("SyPI", "Unable to load image. Null imageView")
                return
            }


            // specify an ImageView to which the downloaded Bitmap shall be placed

            Glide.with(imageView.context)
                    .asBitmap()
                    .load(url)
                    .timeout(60000)
                    .placeholder(placeHolder)
                    .into(BitmapTarget(imageView))
        }

        /**
         * Sets the bitmap on success, and the placeholder when the load starts or is cleared.
         * Failure only logs, so the ImageView keeps whatever it showed before.
         */
        private class BitmapTarget constructor(private val imageView: ImageView) : CustomTarget<Bitmap>() {

            /**
             * The transition argument is ignored; the bitmap is set at once.
             */
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                SypiLog.i("Sypi", "Ready to load image")
                imageView.setImageBitmap(resource)
            }

            /**
             * A null placeholder leaves the current image in place when loading starts.
             */
            override fun onLoadStarted(placeholder: Drawable?) {
                if (placeholder != null) {
                    imageView.setImageDrawable(placeholder)
                }
            }

            /**
             * Unlike onLoadStarted, this also sets a null placeholder, which clears the image from
             * the view.
             */
            override fun onLoadCleared(placeholder: Drawable?) {
                SypiLog.i("Sypi", "Clear to loaded image")
                imageView.setImageDrawable(placeholder)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                SypiLog.i("Sypi", "Failed to load image")
            }
        }
    }
}
