/*
 * Backs the no-offer prequalification screen. createView builds a NoOfferPrequalView, binds it to
 * this control, renders it from the style service with the reference number and sends a
 * screen-view event. The view then calls back into openCreditReport and onCloseTapped, which log
 * labeled events before acting.
 */
package com.obrito.plugin

import android.content.Context
import android.graphics.drawable.Drawable
import java.lang.ref.WeakReference

/**
 * The plugin-view-stack control that shows the prequal "unable to prequal" screen
 * and handles its actions.
 *
 * Holds the reference number, the form data used for analytics and the
 * current weak view ref.
 */
internal class PrequalControl(
    private val sypi: SypiContext,
    private val referenceNumber: String
) : ViewProvider, ToolbarConfigurable, ToolbarAware {

    /**
     * Kept weak so this control does not keep a discarded view alive; createView replaces it on
     * each call after unbinding the previous view.
     */
    private var viewRef = WeakReference<NoOfferPrequalView?>(null)
    private val analytics: AnalyticsTracker = sypi.eventTracker
    private val styleService: StyleService = sypi.profileFlow
    private var formData: FormData? = null

    override fun createView(context: Context): NoOfferPrequalView {
        val newView = createControl(context)
        // clear the old view
        viewRef.get()?.setControl(null)
        viewRef = WeakReference(newView)
        // Form data is built once per control and reused for every later view, so the prefill flag
        // sent with analytics comes from the first createView call.
        if (formData == null) formData = createPrequalData()
        newView.setControl(this)
        newView.render(styleService, referenceNumber)
        analytics.buildScreenView("apply unable to prequal")
            .cd1cd2(formData?.referenceNumber)
            .setApplyPrefilled(ApplyManager.hasFlag(formData))
            .send()
        return newView
    }

    fun createControl(context: Context): NoOfferPrequalView {
        return NoOfferPrequalView(context)
    }

    override fun configureToolbar(toolbarControl: ToolbarControl) {
        toolbarControl.setNavigationIcon(null as Drawable?)
    }

    fun openCreditReport() {
        var url = styleService.getRef("apply", "prequal", "noOffer", "messageLinkText").key
        url = if (url.isNotEmpty()) {
            if (!url.startsWith("http")) "https://$url" else url
        } else {
            ""
        }
        AppUtils.openUrl(url)
        analytics.buildLabeledEvent("apply", "unable to prequal", "tap credit report url").send()
    }

    fun onCloseTapped() {
        analytics.buildLabeledEvent("apply", "unable to prequal", "tap close").send()
        sypi.activeView.close()
    }

    override fun isFullWidth(): Boolean = false

    override fun onBackPressed() {
        sypi.activeView.close()
    }

    override fun isDismissible(): Boolean = false

    // current prefill data for the PreQual screen analytics event
    fun createPrequalData(): FormData {
        // Prefers the prefill manager's cached state; otherwise wraps the raw prefill data,
        // falling back to an empty FormData when there is none.
        val fields = sypi.preFillManager.cachedState
        if (fields != null) return fields
        val data = sypi.preFillData
        return data?.let { FormData(it) } ?: FormData()
    }
}
