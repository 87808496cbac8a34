/*
 * Shows a full-size screen with a title, message, image and upgrade and cancel buttons, inflated
 * from a layout and fitted to system windows. Button clicks forward to listener, and cancel passes
 * the clicked view; nothing here calls onCloseClick. applyStyle hands the styling to a
 * ForcedUpgradeView.
 */
package com.obrito.plugin

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout

class ForcedUpgradeScreenView : ConstraintLayout {
    internal val btnUpgrade: AppCompatButton
    internal val btnCancel: AppCompatButton
    internal val tvTitle: TextView
    internal val tvMessage: TextView
    internal val maintenanceImage: ImageView

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.sypi_forced_upgrade_screen, this, true)
        setFitsSystemWindows(true)
        layoutParams =
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        tvTitle = this.findViewById(R.id.tvTitle)
        tvMessage = this.findViewById(R.id.tvMessage)
        maintenanceImage = this.findViewById(R.id.maintenanceImage)
        btnUpgrade = this.findViewById(R.id.btnUpgrade)
        // The listener is read at click time, so one set after construction is used, and clicks
        // with none set do nothing.
        btnUpgrade.setOnClickListener { listener?.onUpgrade() }
        btnCancel = this.findViewById(R.id.btnCancel)
        btnCancel.setOnClickListener { listener?.onCancel(it) }
    }

    var listener: Listener? = null

    fun applyStyle(style: ForcedUpgradeView) {
        style.bindView(this)
    }

    interface Listener {
        fun onUpgrade()
        fun onCancel(view: View)
        fun onCloseClick()
    }
}
