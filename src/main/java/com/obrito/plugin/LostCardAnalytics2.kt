/*
 * Records lost-or-stolen-card analytics for the choice of not recognizing transactions. A screen
 * view carrying that event action is sent when the choice is shown, and labeled events are sent
 * for the confirm and cancel taps. The two labeled events differ only in their label.
 */
package com.obrito.plugin

internal class LostCardAnalytics2 : AnalyticsOverlay() {

  override fun trackUnrecognized(tracker: AnalyticsTracker) {
    tracker.buildScreenView("lost or stolen card")
        .ea("confirm selection - you do not recognize one or more transactions")
        .send()
  }

  override fun trackConfirm(tracker: AnalyticsTracker) {
    tracker.buildLabeledEvent("lost or stolen card",
            "confirm selection - you do not recognize one or more transactions", "tap confirm")
        .send()
  }

  override fun trackCancel(tracker: AnalyticsTracker) {
    tracker.buildLabeledEvent("lost or stolen card",
            "confirm selection - you do not recognize one or more transactions", "tap cancel")
        .send()
  }
}
