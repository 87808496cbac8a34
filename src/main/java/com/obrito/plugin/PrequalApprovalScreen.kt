/*
 * Reuses the approval view's binding, then restyles the continue button as a primary button, sets
 * the underlined contact link text and swaps in a prequal-specific layout.
 */
package com.obrito.plugin

import android.content.Context
import android.graphics.Paint
import androidx.annotation.LayoutRes

/**
 * Customized prequal approval screen that override ApplyApprovalView properties.
 */
internal class PrequalApprovalScreen(context: Context) : ApplyApprovalView(context) {

    override fun bindApproval(styleService: StyleService, resp: SypiResponse) {
        super.bindApproval(styleService, resp)

        styleService.getRef("apply", "approval", "continueButton")
            .applyButtonPrimary(callToActionButton)

        // The underline flag is OR-ed into the existing paint flags so any flags already set on
        // the text stay in place.
        legalPhoneButton.text = styleService.getRef("apply", "approval", "contactUs").value
        legalPhoneButton.paintFlags = legalPhoneButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }

    @LayoutRes
    override fun getContentViewId(): Int =
        R.layout.sypi_prequal_approval_view
}
