package com.obrito.plugin

/**
 * Analytics tracking for Rewards Balance
 *
 */
internal class RewardsBalanceAnalytics(
        private val analytics: AnalyticsTracker
) {
    /**
     * Track when the user views an account's rewards balance
     */
    fun trackViewBalance() {
        // All three events share the "rewards shop with points" category; only the action and
        // label differ.
        analytics
                .buildLabeledEvent("rewards shop with points","view rewards balance","tap")
                .send()
    }

    /**
     * Track when the user refreshes an account's rewards balance
     */
    fun trackRefreshBalance() {
        analytics
                .buildLabeledEvent("rewards shop with points","refresh rewards balance","tap")
                .send()
    }

    /**
     * Track the user's auto redeem enrollment status
     */
    fun trackAutoRedeemStatus(enrolled: Boolean) {
        // The label is the boolean as text, so this event records "true" or "false" instead of
        // "tap".
        analytics
                .buildLabeledEvent(
                        "rewards shop with points",
                        "auto redeem enrollment status",
                        enrolled.toString()
                )
                .send()
    }
}
