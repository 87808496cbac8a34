package com.obrito.plugin

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

/**
 * A full-screen dialog of the plug-in: its content goes in a FullscreenDialogLayout styled with
 * the palette (LayoutStyler). The plug-in is handed over on attach through onSypiAttached.
 */
abstract class BaseDialogFragment : DialogFragment() {

    lateinit var sypi: SypiContext

    override fun onAttach(context: Context) {
        super.onAttach(context)
        onSypiAttached(SypiContext.getInstance())
    }

    open fun onSypiAttached(s: SypiContext) {
        sypi = s
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.sypi_BaseTheme)
    }

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = FullscreenDialogLayout(inflater.context)
        LayoutStyler(sypi.profileFlow).applyLayout(layout)
        layout.addView(onCreateView(inflater, layout, savedInstanceState))
        return layout
    }

    abstract fun onCreateView(inflater: LayoutInflater, container: FullscreenDialogLayout, savedInstanceState: Bundle?): View

    /**
     * Dismisses synchronously: the removal has run when this returns (fragment 1.3 has no
     * DialogFragment.dismissNow).
     */
    fun dismissNow() {
        dismiss()
        parentFragmentManager.executePendingTransactions()
    }
}
