/*
 * Builds the screen shown once a card activation request has returned, choosing a result view on
 * success or a service error view on failure from the stored response. createView hands off to
 * chooseView, which also sends the matching analytics screen view and, on success, refreshes the
 * account. createView then themes the view and registers this presenter as its listener. Taps come
 * back through the listener callbacks: continue logs an event for that outcome and opens the
 * account screen, and the customer service action logs an event and dials a configured number.
 */
package com.obrito.plugin

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View

/**
 * Generates the view shown after the user presses to activate their card
 *
 */
internal class ActivateCardPresenter(
        private val sypi: PlugInManager,
        private val response: CardActivationRequest.Response2
) : ViewProvider,
        FloatingCardView.Listener,
        PaymentErrorView.ContactListener,
        ToolbarConfigurable{

    override fun isFullWidth(): Boolean = false

    override fun createView(context: Context): FloatingCardView {
        // chooseView has side effects (a screen view report and, on success, an account refresh),
        // so each call to createView repeats them.
        val view: FloatingCardView = chooseView(context)
        view.apply {
            applyTheme(sypi.profileFlow)
            // Setting the presenter as listener routes onPrimaryClick and onCallCustomerService
            // back to this class.
            listener = this@ActivateCardPresenter
        }
        return view
    }

    fun chooseView(context: Context): FloatingCardView {
        return if (response.isSuccess()) {
            reportActivationSuccess()
            // The name is read before the refresh drops the account it comes from.
            val productName = AppUtils.getProductName(sypi)
            // The account refresh happens only on the success branch, after the success screen
            // view has been sent.
            sypi.idleTimer.refreshAccount()
            CardActivationResultView(context, productName)
        } else {
            reportActivationFailure()
            ServiceErrorView(context)
        }
    }

    /**
     * Generates an analytics report for successful activation
     */
    fun reportActivationSuccess() {
        sypi.eventTracker.buildScreenView("successfully activate card").send()
    }

    /**
     * Generates an analytics report for failed activation
     */
    fun reportActivationFailure() {
        // The configured error subtitle text is sent with the failure screen view through cd7.
        val code = sypi.profileFlow.getRef("activateCard", "postLogin", "errorSubtitle").value
        sypi.eventTracker
                .buildScreenView("activate card process failure")
                .cd7(code)
                .send()
    }

    override fun configureToolbar(toolbarControl: ToolbarControl?) {
        // Passing a null drawable removes the toolbar navigation icon; the safe call does nothing
        // when no toolbar control is given.
        toolbarControl?.setNavigationIcon(null as Drawable?)
    }

    override fun onPrimaryClick(button: View?) {
        // The response is checked again here, so the tap event matches the view that chooseView
        // picked.
        if (response.isSuccess()) {
            trackContinueSuccess()
        } else {
            trackContinueFailure()
        }
        // Both outcomes navigate to the account screen once tracking is done.
        sypi.activeView.navigate(NavigationEvent.ActionBuilderBase().setScreen(FlowScreen.ACCOUNT).build())
    }

    /**
     * Generates an analytics report for tapping continue after a successful activation
     */
    fun trackContinueSuccess() {
        val event = sypi.eventTracker.buildEvent()
                .setEventType(TrackingEvent.EventType.Event)
                .ec("activate card")
                .ea("successfully activate card")
                .el("tap continue")
        event.send()
    }

    /**
     * Generates an analytics report for tapping continue after a failed activation
     */
    fun trackContinueFailure() {
        val event = sypi.eventTracker.buildEvent()
                .setEventType(TrackingEvent.EventType.Event)
                .ec("activate card")
                .ea("activate card process failure")
                .el("tap continue")
        event.send()
    }


    override fun onCallCustomerService() {
        trackCallCustomerService()
        // The number is read from the profile configuration under constants, phoneNumber,
        // customerService and passed straight to AppUtils.dialPhone.
        val phoneNumber = sypi.profileFlow.configReader.lookup("constants", "phoneNumber", "customerService")
        AppUtils.dialPhone(phoneNumber)
    }

    fun trackCallCustomerService() {
        val event = sypi.eventTracker.buildEvent()
                .setEventType(TrackingEvent.EventType.Event)
                .ec("activate card")
                .ea("activate card process failure")
                .el("tap call customer service")
        event.send()
    }
}
