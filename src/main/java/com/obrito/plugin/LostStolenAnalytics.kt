/*
 * Sends screen-view and labeled-event analytics for the lost or stolen card flow, each method
 * building one hit and sending it at once. All events share the category "lost or stolen card",
 * and action and label separate freeze taps, answers on recognizing recent transactions and the
 * final report submission.
 */
package com.obrito.plugin

internal class LostStolenAnalytics(private val analytics: AnalyticsTracker) {

    fun trackLostStolenCard() {
        analytics.buildScreenView("lost or stolen card").send()
    }

    fun trackFreezeTap() {
        analytics
                .buildLabeledEvent("lost or stolen card",
                        "freeze account", "tap")
                .send()
    }

    /**
     * The yes and no answers share one action and differ only by label.
     */
    fun trackRecentYes() {
        analytics
                .buildLabeledEvent("lost or stolen card",
                        "recognize latest transactions", "tap yes")
                .send()
    }

    fun trackRecentNo() {
        analytics
                .buildLabeledEvent("lost or stolen card",
                        "recognize latest transactions", "tap no")
                .send()
    }

    fun trackRecognizedSubmit() {
        analytics
                .buildLabeledEvent("lost or stolen card",
                        "report lost or stolen", "submit i do recognize transactions")
                .send()
    }

    fun trackNotRecognizedSubmit() {
        analytics
                .buildLabeledEvent("lost or stolen card",
                        "report lost or stolen", "submit i dont recognize transactions")
                .send()
    }
}
