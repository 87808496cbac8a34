/*
 * Customer-service error screen for managing cardholders. createView logs a failure screen view,
 * then builds a themed error view that calls back into this screen. The primary button goes back.
 * Closing logs a done tap. The contact button logs its tap and then dials the configured customer
 * service number. The toolbar has no navigation icon.
 */
package com.obrito.plugin

import android.content.Context
import android.view.View

internal class ManageCardholdersScreen constructor(private val sypi: SypiContext) : ViewProvider,
                                                                                   PaymentErrorView.ContactListener,
                                                                                   BaseConfirmView.Listener,
                                                                                   ToolbarConfigurable,
                                                                                   BackHandler {

    override fun createView(context: Context): View {
        // Runs before the view is built, so the event is sent on each createView.
        logFailure()
        // The listener is attached after buildView returns, so the base type from buildView only
        // needs setListener.
        return buildView(context).also { it.setListener(this) }
    }

    fun buildView(context: Context): BaseConfirmView {
        // applyTheme runs inside apply, before the listener is set in createView.
        return CustomerServiceErrorView(context).apply {
            applyTheme(sypi.profileFlow)
        }
    }

    override fun configureToolbar(toolbarControl: ToolbarControl) {
        toolbarControl.setNavigationIcon(null)
    }

    override fun onPrimaryClick(view: View) {
        // leave this screen and go back
        sypi.activeView.goBack()
    }

    override fun isFullWidth(): Boolean {
        return false
    }

    /**
     * Closing is logged as a done tap.
     */
    override fun onClose() {
        trackDone()
    }

    /**
     * Here the tap is logged before dialing, the reverse of the expedited registration screen.
     */
    override fun onCallCustomerService() {
        trackCustomerServiceCall()
        val phoneNumber = sypi.profileFlow.getConfigReader().getString("constants",
                                                                    "phoneNumber",
                                                                    "customerService")
        AppUtils.dialPhone(phoneNumber)
    }

    private fun logFailure() {
        // The screen view carries the customer service error description from the profile flow
        // through cd7.
        sypi.eventTracker.buildScreenView("manage cardholders process failure")
                .cd7(sypi.profileFlow.getRef("error", "customerService","description").value)
                .send()
    }

    fun trackDone() {
        sypi.eventTracker.buildLabeledEvent("manage cardholders",
                        "manage cardholders process failure customer service",
                        "tap done").send()
    }

    fun trackCustomerServiceCall() {
        sypi.eventTracker.buildLabeledEvent("manage cardholders",
                        "manage cardholders process failure customer service",
                        "tap call customer service").send()
    }
}
