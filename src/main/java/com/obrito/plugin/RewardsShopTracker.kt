/*
 * Sends redeem confirmation analytics: one screen view plus labeled events for the cancel and
 * enroll taps, each built and sent at once.
 */
package com.obrito.plugin

internal class RewardsShopTracker(private val service: AnalyticsTracker) {

    fun trackRedeemConfirmation() {
        service.buildScreenView("redeem rewards credit confirmation").send()
    }

    fun trackCancelTap() {
        service.buildLabeledEvent("rewards shop with points", "redeem confirm", "tap cancel").send()
    }

    fun trackEnrollTap() {
        service.buildLabeledEvent("rewards shop with points", "redeem confirm", "tap enroll").send()
    }
}
