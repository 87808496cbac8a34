package com.obrito.plugin

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Builds the activity filter picker: "Recent activity" plus one entry per statement billing
 * cycle, with the current choice checked. Picking an entry publishes its [BillingCycle] on the
 * event bus, where the activity screen loads that cycle's transactions; "Recent activity" is the
 * unspecified cycle (value "-1").
 */
object FilterBuilder {
    private const val KEY_CYCLES = "billing_cycles"
    private const val KEY_SELECTED = "selected_cycle"
    private const val RECENT_LABEL = "Recent activity"

    @JvmStatic
    fun build(current: BillingCycle?, dates: List<BillingCycle>): DialogFragment {
        val fragment = FilterDialog()
        fragment.arguments = Bundle().apply {
            putParcelableArrayList(KEY_CYCLES, ArrayList(dates))
            putParcelable(KEY_SELECTED, current)
        }
        return fragment
    }

    class FilterDialog : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val args = arguments ?: Bundle()
            val cycles = ArrayList<BillingCycle>()
            cycles.add(BillingCycle(RECENT_LABEL, "-1", false, false))
            args.getParcelableArrayList<BillingCycle>(KEY_CYCLES)?.let { cycles.addAll(it) }
            val selected = args.getParcelable<BillingCycle>(KEY_SELECTED)
            val checked = cycles.indexOfFirst {
                if (BillingCycle.isUnspecified(selected)) BillingCycle.isUnspecified(it) else it.value == selected?.value
            }
            val labels = cycles.map { it.label }.toTypedArray()
            return AlertDialog.Builder(requireContext())
                .setTitle("Filter activity")
                .setSingleChoiceItems(labels, checked) { dialog, which ->
                    EventBusHelper.publish(cycles[which], null)
                    dialog.dismiss()
                }
                .setNegativeButton(android.R.string.cancel, null)
                .create()
        }
    }
}
