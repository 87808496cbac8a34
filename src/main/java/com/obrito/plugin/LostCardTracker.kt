/*
 * Sends analytics for the lost or stolen card contact-us prompt: a screen view when it is shown,
 * and labeled events for its logout and contact-us taps, each sent at once.
 */
package com.obrito.plugin

internal class LostCardTracker(private val analyticsService: AnalyticsTracker) {
    fun trackContactUsPrompt() {
        analyticsService.buildScreenView(
            "lost or stolen card contact us"
        ).send()
    }

    fun trackLogoutTap() {
        analyticsService.buildLabeledEvent(
            "lost or stolen card",
            "lost or stolen card contact us",
            "tap logout"
        ).send()
    }

    fun trackContactUsTap() {
        analyticsService.buildLabeledEvent(
            "lost or stolen card",
            "lost or stolen card contact us",
            "tap contact us"
        ).send()
    }
}
