package com.obrito.plugin

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar

/**
 * Root of a full-screen dialog: a toolbar on top and the dialog's content below it. Views added
 * with addView go under the toolbar and fill the rest of the screen.
 */
class FullscreenDialogLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    val toolbar: Toolbar = Toolbar(context)

    init {
        orientation = VERTICAL
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        super.addView(toolbar, -1, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    override fun addView(child: android.view.View?, index: Int, params: ViewGroup.LayoutParams?) {
        // Content takes the height left under the toolbar.
        super.addView(child, index, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
    }
}
