/*
 * Sends analytics for the auto redeem rewards enrollment flow. It sends a screen view when
 * enrollment starts and a labeled event for each enroll or cancel tap. Each event is sent as soon
 * as it is built.
 */
package com.obrito.plugin

class AutoRedeemEnrollmentAnalytics internal constructor(private val analyticsService: AnalyticsTracker) {

    fun trackEnrollmentStart() {
        analyticsService.buildScreenView("auto redeem rewards enrollment").send()
    }

    fun trackEnrollTap() {
        analyticsService.buildLabeledEvent(
                "rewards shop with points",
                "auto redeem rewards enrollment",
                "tap enroll"
        ).send()
    }

    fun trackCancelTap() {
        analyticsService.buildLabeledEvent(
                "rewards shop with points",
                "auto redeem rewards enrollment",
                "tap cancel"
        ).send()
    }

}
