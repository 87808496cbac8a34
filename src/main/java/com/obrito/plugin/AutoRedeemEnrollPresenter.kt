/*
 * Drives the auto redeem rewards enrollment screen by building and styling a RewardRedeemCard,
 * logging the start of enrollment, and turning button taps into an enrollment request through
 * ScreenHandler. The handler answers through onEnrollSuccess or onEnrollFailure. Each of these
 * clears the loading state, then either opens the account screen or shows an error dialog with the
 * response message.
 */
package com.obrito.plugin

import android.content.Context
import android.view.View

/**
 * Generates an interface for enrolling in rewards auto redeem rewards program
 *
 */
internal class AutoRedeemEnrollPresenter(
        private val sypi: PlugInManager,
        private val tracker: AutoRedeemEnrollmentAnalytics = AutoRedeemEnrollmentAnalytics(sypi.eventTracker),
        private val handler: ScreenHandler = ScreenHandler(sypi)
) : ViewProvider, ToolbarConfigurable, RewardView.ButtonListener, ScreenHandler.HandlerListener {

    /**
     * Assigned in createView; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var view: RewardRedeemCard

    init {
        // Registering in init means enrollment results reach this presenter even when a handler is
        // passed in through the constructor.
        handler.setListener(this)
    }


    override fun createView(context: Context): RewardRedeemCard {
        view = buildView(context)
        view.apply { 
            applyStyle(RewardsEnrollmentRefs(sypi.profileFlow))
            listener = this@AutoRedeemEnrollPresenter
        }
        // The enrollment start is logged every time the view is created.
        tracker.trackEnrollmentStart()
        return view
    }

    fun buildView(context: Context): RewardRedeemCard {
        return RewardRedeemCard(context)
    }

    override fun isFullWidth() :Boolean = false


    override fun configureToolbar(toolbarControl: ToolbarControl) {
        // show the confirmation screen title in the toolbar
        val headerStyle = sypi.profileFlow.getRef("shopPoints","autoEnrollConfirmation","screenTitle")
        headerStyle.setTextAndDescription(toolbarControl.titleView)
    }

    override fun onPrimaryClick(view: View) {
        // Loading is shown before the request and hidden again in both result callbacks.
        sypi.activeView.showLoading()
        handler.setAutoRedeem(true)
        tracker.trackEnrollTap()
    }

    override fun onSecondaryClick(view: View) {
        // Cancel goes back without any call to the handler.
        sypi.activeView.goBack()
        tracker.trackCancelTap()
    }

    override fun onEnrollSuccess(response: ApiResponse) {
        sypi.activeView.hideLoading()
        sypi.activeView.navigate(AccountPresenter(sypi))
    }

    override fun onEnrollFailure(response: ApiResponse) {
        sypi.activeView.hideLoading()
        ErrorDialogs.showErrorMessage(sypi.eventTracker,"auto redeem rewards enrollment" , response.messageText)
    }
}
