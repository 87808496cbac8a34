/*
 * Shows a success confirmation after a lost or stolen card replacement, with the navigation icon
 * removed. The primary action logs the user out and the contact action dials the customer service
 * number from config. Each action records an analytics event first.
 */
package com.obrito.plugin

import android.content.Context
import android.view.View

class CustomerServiceScreen internal constructor(
    private val sypi: SypiContext,
    private val tracker: LostCardAnalytics = LostCardAnalytics(sypi.eventTracker),
) :
    ViewProvider,
    PaymentErrorView.ContactListener,
    BaseConfirmView.Listener,
    ToolbarConfigurable,
    ToolbarAware {

    override fun createView(context: Context): View {
        // Runs on every createView call, so recreating the view records another success event.
        tracker.trackReplacementSuccess()

        return buildFreezeView(context).apply {
            listener = this@CustomerServiceScreen
        }
    }

    fun buildFreezeView(context: Context): BaseConfirmView {
        return ApplySuccessView(context).apply {
            applyStyle(LostStolenTexts(sypi.profileFlow))
        }
    }

    override fun configureToolbar(toolbarControl: ToolbarControl) {
        toolbarControl.setNavigationIcon(null)
    }

    override fun onSecondaryClick(view: View) {}

    override fun isFullWidth(): Boolean = false

    override fun onPrimaryClick(view: View) {
        tracker.trackLogout()
        sypi.logOut()
    }

    override fun showsToolbar(): Boolean = true

    override fun onCallCustomerService() {
        // The number is read at tap time and tracked before dialing.
        val phone = sypi.profileFlow.configReader.getValue("constants", "phoneNumber", "customerService")
        tracker.trackContactUs(phone)
        AppUtils.dialPhone(phone)
    }
}
