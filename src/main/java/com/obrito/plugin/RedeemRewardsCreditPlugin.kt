/*
 * Success screen for redeeming rewards as a credit. Creating the view sends a screen view and
 * binds RedeemRewardsView to the styles and index. Only the primary button acts. The toolbar
 * navigation icon is removed, and when the screen finishes a labeled tap event is sent.
 */
package com.obrito.plugin

import android.content.Context
import android.view.View

class RedeemRewardsCreditPlugin(val sypi:SypiContext, val index:Int): ViewProvider, ToolbarConfigurable, BackHandler, RewardView.ButtonListener {

    /**
     * Built once per instance from the profile flow, so every view this plugin creates shares the
     * same style refs.
     */
    val styles = RedeemRewardsStyles(sypi.profileFlow)

    override fun createView(context: Context): RedeemRewardsView {
        sypi.eventTracker.buildScreenView("redeem rewards credit success").send()
        return RedeemRewardsView(context).apply {
            bind(styles, index)
            listener = this@RedeemRewardsCreditPlugin
        }
    }

    override fun configureToolbar(toolbarControl: ToolbarControl) {
        toolbarControl.setNavigationIcon(null)
    }

    override fun onPrimaryClick(view: View) {
        // With rewards loaded the stack is popped to its root. Without them, the account
        // screen is opened.
        if (sypi.configLoader.rewards != null){
            sypi.activeView.popToRoot()
        } else {
            openAccount()
        }
    }

    override fun onFinished() {
        trackRedeemDone()
    }

    /**
     * Tracks when they're done with the redeem credit service
     */
    fun trackRedeemDone() {
        sypi.eventTracker.buildLabeledEvent("rewards shop with points",
                "redeem success done", "tap")
                .send()
    }

    private fun openAccount() {
        sypi.activeView.navigate(NavigationEvent.Builder().setScreen(FlowScreen.ACCOUNT).build())
    }

    override fun onSecondaryClick(view: View) {

    }

    override fun isFullWidth(): Boolean {
        return false
    }
}
