/*
 * Sends the analytics for the auto redeem rewards unenrollment screen: one screen view and two
 * labeled tap events, each built on the injected AnalyticsTracker and sent at once.
 */
package com.obrito.plugin

class AutoRedeemUnenrollmentAnalytics internal constructor(internal val analyticsService: AnalyticsTracker) {

    fun trackUnenrollmentView() {
        analyticsService.buildScreenView("auto redeem rewards unenrollment").send()
    }

    fun trackUnenrollTap() {
        analyticsService.buildLabeledEvent("rewards shop with points", "auto redeem rewards unenrollment", "tap unenroll").send()
    }

    fun trackCancelTap() {
        analyticsService.buildLabeledEvent("rewards shop with points", "auto redeem rewards unenrollment", "tap cancel").send()
    }
}
