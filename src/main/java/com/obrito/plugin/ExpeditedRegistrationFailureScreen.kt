/*
 * Failure screen for expedited registration. Creating the view logs a screen view that carries the
 * profile flow's failure description. The primary button logs a close tap and closes the active
 * view. The contact button dials the configured customer service number, then logs that tap. The
 * toolbar shows no navigation icon.
 */
package com.obrito.plugin

import android.content.Context
import android.view.View

/**
 * Expedited Registration *failure* Confirmation Screen.
 */
internal class ExpeditedRegistrationFailureScreen constructor(private val sypi: SypiContext): ViewProvider,
        BaseConfirmView.Listener,
        PaymentErrorView.ContactListener,
        ToolbarConfigurable {

    override fun createView(context: Context): BaseConfirmView {
        // Runs on each createView call, so every rebuild of the view sends another screen-view
        // event.
        logFailure()
        return RegistrationFailureView(context).apply {
            applyTheme(sypi.profileFlow)
            // The qualified this is needed because a bare this inside apply means the
            // RegistrationFailureView.
            setListener(this@ExpeditedRegistrationFailureScreen)
        }
    }

    private fun logFailure() {
        val failureText: String = sypi.profileFlow.getRef("userRegistration",
                                                  "confirmation",
                                                  "failureDescription").value
        sypi.eventTracker.buildScreenView("expedited registration process failure").cd7(failureText).send()
    }

    override fun configureToolbar(toolbar: ToolbarControl?) {
        // The toolbar argument is nullable, so nothing happens when it is null.
        toolbar?.setNavigationIcon(null)
    }

    override fun onPrimaryClick(view: View?) {
        sypi.eventTracker.buildLabeledEvent("register expedited",
                                       "expedited registration process failure",
                                       "tap close").send()
        // The tap is logged before closing, so the event is sent even though the screen goes away.
        sypi.activeView.close()
    }

    override fun onCallCustomerService() {
        // The number is read from the config under constants/phoneNumber/customerService on each
        // tap, not cached.
        val phoneNumber: String = sypi.profileFlow.getConfigReader().getString("constants",
                                                                    "phoneNumber",
                                                                    "customerService")
        AppUtils.dialPhone(phoneNumber)
        sypi.eventTracker.buildLabeledEvent("register expedited",
                                       "expedited registration process failure",
                                       "tap call customer service").send()
    }

    override fun isFullWidth() = false
}
