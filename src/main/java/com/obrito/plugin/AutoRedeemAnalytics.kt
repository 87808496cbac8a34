/*
 * Sends two analytics hits through the injected tracker: a screen view when an auto-redeem
 * redemption is cancelled, and a labeled tap-done event on unenrollment.
 */
package com.obrito.plugin

class AutoRedeemAnalytics internal constructor(private val analyticsService: AnalyticsTracker) {

    fun trackRedemptionCancelled() {
        analyticsService.buildScreenView("auto rewards redemption cancelled").send()
    }

    fun trackUnenrollment() {
        analyticsService.buildLabeledEvent("rewards shop with points", "auto redeem rewards credit unenrollment", "tap done").send()
    }
}
