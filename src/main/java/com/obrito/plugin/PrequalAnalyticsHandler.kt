/*
 * Sends analytics for the prequal offer details sheet: a screen view when it opens and a labeled
 * tap-close event when it closes.
 */
package com.obrito.plugin

internal class PrequalAnalyticsHandler(private val analyticsService: AnalyticsTracker) : OfferDetailsBottomSheet() {

    override fun trackOpen() {
        analyticsService.buildScreenView("prequal offer details").send()
    }

    override fun trackClose() {
        analyticsService.buildLabeledEvent("apply", "apply prequal offer details", "tap close").send()
    }
}
