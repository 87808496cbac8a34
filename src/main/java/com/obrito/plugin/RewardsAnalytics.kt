/*
 * Sends rewards-credit analytics through an AnalyticsTracker: a screen view on auto-redeem
 * enrollment success, and a labeled tap-done event in the shop-with-points flow.
 */
package com.obrito.plugin

/**
 * Rewards credit analytics events.
 */
internal class RewardsAnalytics(analyticsService: AnalyticsTracker) {
    private val analytics: AnalyticsTracker = analyticsService

    fun trackEnrollmentSuccess() {
        analytics.buildScreenView(
            "auto redeem rewards credit enrollment success"
        ).send()
    }

    fun trackShopDone() {
        analytics.buildLabeledEvent(
            "rewards shop with points",
            "auto redeem rewards credit enrollment",
            "tap done"
        ).send()
    }
}
