/*
 * Reports a card as lost or stolen as soon as its view is requested. It shows a loading state and
 * returns an empty FrameLayout while LostStolenReporter works. The reporter answers through
 * onSuccess or onError, which hide the loading state and navigate to the account, customer service
 * or fraud alert screen.
 */
package com.obrito.plugin

import android.content.Context
import android.view.View
import android.widget.FrameLayout

internal class LostStolenCardPresenter(

        private val sypi: PlugInManager,

        private val requestReplacement: Boolean,

        private val apiHandler: LostStolenReporter = LostStolenReporter(sypi)
) : ViewProvider,
        VerificationCallbacks,
        LostStolenReporter.Callback {

    override fun isFullWidth(): Boolean = false

    override fun createView(context: Context): View {
        sypi.activeView.showLoading()
        // The callback is set before reportLostStolen so that the result can reach this presenter.
        apiHandler.callback = this
        // The report carries requestReplacement and the current payment instrument reference id.
        apiHandler.reportLostStolen(requestReplacement, sypi.idleTimer.paymentInstrumentRefId)
        return FrameLayout(context)
    }

    override fun onSuccess(response: ApiResponse) {
        sypi.activeView.hideLoading()
        val navigation = NavigationEvent.ActionBuilderBase()
                .setScreenWithArgument(FlowScreen.ACCOUNT, "jc")
                .build()
        sypi.activeView.navigate(navigation)
        // The response message is shown in a dialog after navigation to the account screen.
        ErrorDialogs.showErrorMessage(sypi.eventTracker,"lost or stolen card error alert", response.messageText)
    }

    override fun onError(response: ApiResponse) {
        // Any error turns persistent login off before the screen changes.
        LoginTutorialPrefs.setPersistentLogin(false)
        sypi.activeView.hideLoading()
        val statusCode = response.statusCodeValue
        // A missing status code and any code other than 200 both lead to the fraud alert screen;
        // only 200 leads to customer service.
        when {
            statusCode == null -> {
                sypi.activeView.navigate(FraudAlertPlugin(sypi))
            }
            statusCode == 200 -> {
                sypi.activeView.navigate(CustomerServiceScreen(sypi))
            }
            else -> {
                sypi.activeView.navigate(FraudAlertPlugin(sypi))
            }
        }
    }
}
