package com.obrito.plugin

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView

/**
 * Custom view for displaying processing messages during prequal flows.
 */
@SuppressLint("ViewConstructor")
class PrequalProgressView(context: Context) : TermsAndConditionsView(context) {

    /**
     * Sets the header message for the prequal processing view.
     *
     * @param progressMessage The main progress view
     * @param ss The style service
     */
    override fun setProcessingHeader(progressMessage:TextView, ss:StyleService){
        // The header text always comes from the string resource and not from the style.
        progressMessage.text = context.getString(R.string.sypi_prequal_progress_message)
        ss.getPalette().styleOnBackgroundText(progressMessage)
    }

    /**
     * Sets the header title for the prequal processing view.
     *
     * It removes the "3. " step prefix from the terms and conditions header title.
     *
     * @param tvTitle The title text view
     * @param ss The style service
     */
    override fun setHeaderTitle(tvTitle:TextView, ss:StyleService){
        // Every "3. " in the title is removed, not only a leading one. For example, "3. Terms"
        // becomes "Terms".
        tvTitle.text = ss.getRef("apply", "terms", "headerTitle").value.replace("3. ", "")
        ss.getPalette().styleOnBackgroundText(tvTitle)
    }

    init {
        // This runs after the TermsAndConditionsView constructor, so the progress bar is hidden on
        // every instance.
        applyProgressBar.visibility = View.GONE
    }
}
