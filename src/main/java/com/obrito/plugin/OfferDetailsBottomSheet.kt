/*
 * Shows an offer-details bottom sheet with a title, two descriptions and a close button, all
 * styled from the plug-in manager's profile styles, and tracks analytics on open and on dismiss.
 * The manager arrives through onResponse, which must happen before onCreateView, because tracking
 * and binding read the lateinit sypi. The dialog opens fully expanded and skips the collapsed
 * state.
 */
package com.obrito.plugin

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

open class OfferDetailsBottomSheet : BaseBottomSheet(), ResponseCallback {
    lateinit var tvOfferDetailsTitle: TextView
    lateinit var tvOfferDetails: TextView
    lateinit var tvOfferDetailsRates: TextView
    lateinit var btnCloseDialog: AppCompatButton
    lateinit var llBackground: LinearLayout
    private lateinit var sypi: PlugInManager

    override fun onCreateView(inf: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        trackOpen()
        val sheet = inf.inflate(R.layout.sypi_offer_details_bottom_sheet, container, true)
        tvOfferDetailsTitle = sheet.findViewById(R.id.tvOfferDetailsTitle)
        tvOfferDetails = sheet.findViewById(R.id.tvOfferDetails)
        tvOfferDetailsRates = sheet.findViewById(R.id.tvOfferDetailsRates)
        btnCloseDialog = sheet.findViewById(R.id.btnCloseDialog)
        llBackground = sheet.findViewById(R.id.llBackground)
        bindTexts()
        // Closing only dismisses the sheet; the close event is tracked in onDismiss.
        btnCloseDialog.setOnClickListener { onCloseClicked(this, it) }
        return sheet
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Each dismissal, whatever its cause, reaches this point, so the close event is sent once
        // per dismissal.
        trackClose()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        if (dialog is BottomSheetDialog) {
            with(dialog.behavior) {
                state = BottomSheetBehavior.STATE_EXPANDED
                // With skipCollapsed set, dragging the sheet down dismisses it instead of leaving
                // it half open.
                skipCollapsed = true
            }
        }
        return dialog
    }

    fun dismissSheet() {
        dismiss()
    }

    fun bindTexts() {
        // Title and descriptions share one base text style, and the close button gets the tertiary
        // button style.
        sypi.profileFlow.getRef("apply","quickScreen","offerDetails","title").applyBaseStyle(tvOfferDetailsTitle)
        sypi.profileFlow.getRef("apply","quickScreen","offerDetails","description1").applyBaseStyle(tvOfferDetails)
        sypi.profileFlow.getRef("apply","quickScreen","offerDetails","description2").applyBaseStyle(tvOfferDetailsRates)
        sypi.profileFlow.getRef("apply","quickScreen","offerDetails","closeButton").applyButtonTertiary(btnCloseDialog)
        val palette = sypi.profileFlow.palette
        palette.setPageBackground(llBackground)
    }


    override fun onResponse(s: PlugInManager) {
        // This is the only assignment of sypi, and every other member that touches it depends on
        // it.
        sypi = s
    }

    /**
     * Both tracking methods are open so subclasses can send different analytics events.
     */
    open fun trackOpen() {
        sypi.eventTracker.buildScreenView("apply quickscreen offer details").send()
    }

    open fun trackClose() {
        sypi.eventTracker.buildLabeledEvent("apply", "apply quickscreen offer details", "tap close").send()
    }

    companion object {
        private fun onCloseClicked(sheet: OfferDetailsBottomSheet, view: View?) {
            sheet.dismissSheet()
        }
    }
}
