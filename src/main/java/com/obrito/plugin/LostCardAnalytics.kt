/*
 * Sends the lost or stolen card replacement-success analytics: a screen view, a logout tap and a
 * contact tap, each through the given tracker.
 */
package com.obrito.plugin

/**
 * Analytics for Lost/Stolen card.
 */

internal class LostCardAnalytics(private val analyticsService: AnalyticsTracker) {

    fun trackReplacementSuccess() {

        analyticsService.buildScreenView("lost or stolen card replacement success").
                send()
    }

    fun trackLogout() {

        analyticsService.buildLabeledEvent("lost or stolen card",
                "lost or stolen card replacement success logout",
                "tap").send()
    }

    fun trackContactUs(eventLabel: String) {

        // A label of "phone" becomes "tap call phone".
        val label = String.format("tap call %s", eventLabel)

        analyticsService.buildLabeledEvent("lost or stolen card",
                "lost or stolen card replacement success contact us",
                label).send()
    }


}
