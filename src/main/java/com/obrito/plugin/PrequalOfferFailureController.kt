package com.obrito.plugin

/**
 * Same screen as the quickscreen failure, but analytics use "apply prequal offer failure" names.
 */
class PrequalOfferFailureController(
    sypi: PlugInManager
) : OfferFailureController(sypi) {

    override fun logFailure() {
        val body = sypi.styleService.getRef("apply", "quickScreen", "errorView", "errorBody")
        sypi.analyticsService.buildScreenView("apply prequal offer failure").cd7(body.value).send()
    }

    override fun onCloseTapped() {
        sypi.analyticsService.buildLabeledEvent("apply", "apply prequal offer failure", "tap close").send()
    }
}
