/*
 * Requests payment options on a background thread when its view is created and returns an empty
 * FrameLayout. processResponse then routes the reply on the UI thread. A null raw JSON body shows
 * the failure screen, "200" opens the payment presenter, "300" opens the bank edit presenter with
 * a pending alert, "400" shows a message dialog, and any other status shows the failure screen.
 */
package com.obrito.plugin

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import com.google.gson.JsonObject

internal class PrequalResponseController(private val sypi: SypiContext) : ViewProvider, ToolbarAware, ToolbarConfigurable {

    override fun isAnimated() = true
    override fun isFullWidth() = false

    override fun createView(context: Context): View {
        requestPrequal()
        return FrameLayout(context)
    }

    private fun requestPrequal(){
        // The token is read on the calling thread before the background work starts.
        val token = sypi.stateMachine.getToken()
        sypi.activeView.showLoading()

        sypi.runInBackground {
            val response = PaymentRequests2.paymentOptions(token).run {
                ApiResponse.fromRequest(this)
            }
            processResponse(response, response.rawJson)
            sypi.activeView.hideLoading()
        }
    }

    fun processResponse(response: ApiResponse, obj : JsonObject?) {
        // Routing navigates or shows dialogs, so it is posted to the UI thread instead of running
        // on the background thread.
        sypi.postToUiThread {
            if(obj != null)
                routeResponse(response)
            else
                showErrorScreen()
        }
    }

    // Status codes arrive as strings.
    fun routeResponse(response: ApiResponse) {
        when(response.statusCode){
            "200" -> showResponseScreen(response)
            "300" -> showOfferDetails(response)
            "400" -> ErrorDialogs.showMessageDialog(response.messageText)
            else -> showErrorScreen()
        }
    }

    fun showResponseScreen(response: ApiResponse) {
        sypi.activeView.navigate(PaymentPresenter(sypi, PaymentDetails(response.rawJson)))
    }

    fun showOfferDetails(response: ApiResponse) {
        val interstitialController = BankEditPresenter(sypi, PaymentDetails(response.rawJson), 0)
        // The server's message text is carried to the next screen as a pending alert.
        interstitialController.setPendingAlert(response.messageText)
        interstitialController.setCdFlow(true)
        sypi.activeView.navigate(interstitialController)
    }

    override fun configureToolbar(toolbarControl: ToolbarControl) {
        // The cast to Drawable selects that overload, and passing null removes the navigation
        // icon.
        toolbarControl.setNavigationIcon(null as Drawable?)
    }

    private fun showErrorScreen() {
        sypi.activeView.navigate(PaymentFailureScreen(sypi))
    }

    /**
     * Dismissal needs no cleanup here.
     */
    override fun onDismiss() {}
}
