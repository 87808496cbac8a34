/*
 * Shows a bottom sheet that breaks a rewards points balance into six rows, each a bold label
 * followed by its text, all read from the profile flow's shopPoints/details refs. onResponse must
 * supply the SypiContext before the view is created. onCreateView uses it at once to send a
 * screen-view event, and bindDetails styles and fills the rows from it. The sheet opens fully
 * expanded and reports a done-button event whenever it is dismissed.
 */
package com.obrito.plugin

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class BottomSheetRewardDetails : BaseBottomSheet(), ResponseCallback {
    /**
     * This and btnCloseDialog are looked up in onCreateView before bindDetails runs, because
     * bindDetails styles both.
     */
    lateinit var tvTitle: TextView
    lateinit var btnCloseDialog: AppCompatButton
    /**
     * Set only by onResponse; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var sypi: SypiContext

    override fun onCreateView(
        inf: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        sypi.eventTracker.buildScreenView("rewards details").send()

        val view = inf.inflate(R.layout.sypi_reward_details_bottom_sheet, container, true)

        tvTitle = view.findViewById(R.id.tvTitle)
        btnCloseDialog = view.findViewById(R.id.btnCloseDialog)
        btnCloseDialog.setOnClickListener { closeDialog() }

        bindDetails(view)

        return view
    }

    /**
     * Fires for every dismissal, not only the close button, so the done-button event is sent
     * however the sheet closes.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        sypi.eventTracker.buildLabeledEvent("rewards shop with points", "rewards details done button", "tap")
            .send()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        if (dialog is BottomSheetDialog) {
            // Starts expanded and, with skipCollapsed, goes straight to hidden when dragged down
            // instead of stopping at the collapsed state.
            dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            dialog.behavior.skipCollapsed = true

            // Only on tablets is the width cap overridden, set to MATCH_PARENT.
            if (resources.getBoolean(R.bool.sypi_is_tablet)) {
                dialog.behavior.maxWidth = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }

        return dialog
    }

    private fun closeDialog() {
        dismiss()
    }

    fun bindDetails(view: View) {
        val flow = sypi.profileFlow
        flow.palette.setPageBackground(view)

        flow.getRef("shopPoints", "details", "screenTitle").applyBaseStyle(tvTitle)
        flow.getRef("shopPoints", "details", "doneButton")
            .applyButtonTertiary(btnCloseDialog)

        // Rows fill tvDetail1 to tvDetail6 in this order: previous balance, earned, bonus,
        // redeemed, adjustments, balance. Row 4 goes through bindRedeemed.
        var textView: TextView = view.findViewById(R.id.tvDetail1)
        bindDetailRow(
            textView,
            flow.getRef("shopPoints", "details", "previousBalance"),
            flow.getRef("shopPoints", "details", "previousBalanceText")
        )

        textView = view.findViewById(R.id.tvDetail2)
        bindDetailRow(
            textView,
            flow.getRef("shopPoints", "details", "earned"),
            flow.getRef("shopPoints", "details", "earnedText")
        )

        textView = view.findViewById(R.id.tvDetail3)
        bindDetailRow(
            textView,
            flow.getRef("shopPoints", "details", "bonus"),
            flow.getRef("shopPoints", "details", "bonusText")
        )

        textView = view.findViewById(R.id.tvDetail4)
        bindRedeemed(textView)

        textView = view.findViewById(R.id.tvDetail5)
        bindDetailRow(
            textView,
            flow.getRef("shopPoints", "details", "adjustments"),
            flow.getRef("shopPoints", "details", "adjustmentsText")
        )

        textView = view.findViewById(R.id.tvDetail6)
        bindDetailRow(
            textView,
            flow.getRef("shopPoints", "details", "balance"),
            flow.getRef("shopPoints", "details", "balanceText")
        )
    }

    fun bindRedeemed(textView: TextView) {
        val flow = sypi.profileFlow

        bindDetailRow(
            textView,
            flow.getRef("shopPoints", "details", "redeemed"),
            flow.getRef("shopPoints", "details", "redeemedText")
        )
    }

    /**
     * Bold covers only the label. For a label Earned and text 120 the row reads Earned 120 with
     * just Earned in bold, and the exclusive flags keep the span from spreading to text appended
     * after it. The palette sets the text color last.
     */
    fun bindDetailRow(textView: TextView, labelRef: FormRef, textRef: FormRef) {
        val builder = SpannableStringBuilder()
        val spanFlags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE

        builder.append(labelRef.value, StyleSpan(Typeface.BOLD), spanFlags)
            .append(" ")
            .append(textRef.value)
        textView.text = builder

        sypi.profileFlow.palette.styleOnBackgroundText(textView)
    }

    override fun onResponse(sypi: SypiContext) {
        this.sypi = sypi
    }
}
