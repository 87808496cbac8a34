/*
 * Sheet screen that applies offer styles, sets itself as the button listener and logs a
 * redemption-cancelled event on each createView. The primary button goes back or navigates to the
 * account screen. Closing logs an unenrollment event.
 */
package com.obrito.plugin

import android.content.Context
import android.view.View

internal class ManageAccountScreen(private val sypi: SypiContext,
                                   private val tracker: AutoRedeemAnalytics = AutoRedeemAnalytics(sypi.eventTracker)) : ViewProvider, BackHandler, RewardView.ButtonListener, ToolbarConfigurable {

    /**
     * Set only in createView, so reading it earlier throws.
     */
    lateinit var view: SypiSheetView
    /**
     * Built once from the profile flow and reused for every view this screen creates.
     */
    private val styleAdapter = OfferStyleRefs(sypi.profileFlow)

    override fun createView(context: Context): SypiSheetView {

        this.view = buildView(context)

        this.view.applyStyle(styleAdapter)
        this.view.listener = this
        // Sent on every createView, not just the first.
        tracker.trackRedemptionCancelled()
        return view
    }

    fun buildView(context: Context): SypiSheetView {
        return SypiSheetView(context)
    }

    override fun configureToolbar(toolbarControl: ToolbarControl) {
        toolbarControl.setNavigationIcon(null)
    }

    /**
     * Goes back when rewards are loaded. Without them, this dispatches navigation to the account
     * screen instead.
     */
    override fun onPrimaryClick(view: View) {
        if (sypi.configLoader.rewards != null) {
            sypi.activeView.goBack()
        } else {
            navigateToAccounts()
        }
    }

    override fun onSecondaryClick(view: View) {
    }

    override fun onClose() {

        // Closing is what records the unenrollment event, not the button taps.
        tracker.trackUnenrollment()
    }

    fun navigateToAccounts() {
        // Unlike the credit limit screen, no action object is attached to the account screen.
        sypi.activeView.navigate(
                NavigationEvent.ActionBuilderBase()
                        .setScreen(FlowScreen.ACCOUNT).build()
        )
    }

    override fun isFullWidth() = false
}
