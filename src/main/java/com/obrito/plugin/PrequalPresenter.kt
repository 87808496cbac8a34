/*
 * Terms presenter for the prequalification flow, built with a final step created from the init
 * response. Its close menu item sends an analytics event and closes the active view. Product type,
 * product style and the terms URL all come from the response.
 */
package com.obrito.plugin

import android.content.Context
import android.view.MenuItem
import com.obrito.plugin.apply.prequal.networking.PrequalInitResponse

internal class PrequalPresenter(
    instance: SypiContext,
    private val initResponse: PrequalInitResponse
) : TermsViewListener(instance, PrequalFinalStep(instance, initResponse))
{

    override fun configureToolbar(toolbarControl: ToolbarControl) {
        toolbarControl.setMenuItemListener(this::onCloseSelected)
    }

    override fun newView(context: Context) = PrequalProgressView(context)

    private fun onCloseSelected(item: MenuItem): Boolean {
        sypi.eventTracker
            .buildLabeledEvent("apply","apply navigation","tap close")
            .cd1cd2(finalStep.formData.analyticsDimensions())
            .send()
        sypi.activeView.close()
        return true
    }

    /**
     * A null product type becomes the empty string.
     */
    override fun rawProductType() = initResponse.product_type ?: ""
    override fun productTypeStyle() = sypi.profileFlow.getProductName(initResponse.product_type)

    /**
     * A non-blank dc_mmc_code takes priority as the localized-string key. A PLCC response without
     * one uses the fixed key, and anything else falls back to the parent's URL.
     */
    override fun getApplyTermsUrl() =
        when {
            initResponse.dc_mmc_code.isNullOrBlank().not() -> sypi.getLocalizedString(initResponse.dc_mmc_code)
            initResponse.isPlcc -> sypi.getLocalizedString("apply_approval_plcc")
            else -> super.getApplyTermsUrl()
        }
}
