/*
 * Reuses the offer failure screen and its close flow for prequal offers and overrides only the
 * analytics labels. The error body text is still read from the quick-screen ref.
 */
package com.obrito.plugin

class PrequalOfferFailureController(
    sypi: PlugInManager
) : OfferFailureController(sypi) {

    override fun logFailure() {
        val body = sypi.profileFlow.getRef("apply", "quickScreen", "errorView", "errorBody")
        sypi.eventTracker.buildScreenView("apply prequal offer failure").cd7(body.value).send()
    }

    override fun onCloseTapped() {
        sypi.eventTracker.buildLabeledEvent("apply", "apply prequal offer failure", "tap close").send()
    }
}
