/*
 * Shows an indeterminate progress spinner inflated from the card hub eligibility loading layout;
 * bindStyle tints it with the palette's primary color.
 */
package com.obrito.plugin

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ProgressBar

internal class RewardsLoadingView(context: Context) : FrameLayout(context) {
    private val progressBar: ProgressBar

    init {
        LayoutInflater.from(context).inflate(R.layout.sypi_card_hub_eligibility_loading_view, this, true)
        progressBar = findViewById(R.id.progressBar)
    }

    fun bindStyle(state: StyleService) {
        state.getPalette().tintIndeterminatePrimary(progressBar)
    }
}
