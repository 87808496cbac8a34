/*
 * Sends screen views and labeled events through the injected AnalyticsTracker, one method per
 * maintenance-alert action. Each method builds one event, sets at most one extra field, and sends
 * it at once.
 */
package com.obrito.plugin

/**
 * Analytics tracking for the Maintenance flow.
 */
internal class MaintenanceAnalytics(private val analyticsService: AnalyticsTracker) {

    fun trackMaintenanceAlert(serviceMessage: String) {
        analyticsService
                .buildScreenView("maintenance alert")
                .cd7(serviceMessage)
                .send()
    }

    fun trackDowntimePaymentTap(paymentUrl: String) {
        analyticsService
                .buildLabeledEvent("login", "make a downtime payment", "tap")
                .cd11(paymentUrl)
                .send()
    }

    fun trackGotItTap() {
        analyticsService
                .buildLabeledEvent("login", "click on got it button", "tap")
                .send()
    }

    /**
     * The service number goes in the third argument of buildLabeledEvent, where the other two tap
     * methods pass "tap".
     */
    fun trackContactServiceTap(customerServiceNumber: String) {
        analyticsService
                .buildLabeledEvent("login", "contact customer service", customerServiceNumber)
                .send()
    }
}
