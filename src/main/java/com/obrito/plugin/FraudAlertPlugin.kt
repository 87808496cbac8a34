/*
 * Shows a WarningHeaderView styled from the profile flow and sets itself as the view's button
 * listener, so both taps come back here. LostCardTracker records each step: the prompt when the
 * view is created, then the call tap or the logout tap. The toolbar menu icon is removed.
 */
package com.obrito.plugin

import android.content.Context
import android.view.View

/**
 * Screen offering the user to call the fraud phone number or to log out.
 */
internal class FraudAlertPlugin(val sypi:SypiContext, val tracker:LostCardTracker=LostCardTracker(sypi.eventTracker)): ViewProvider, RewardView.ButtonListener, ToolbarConfigurable, ToolbarAware {

    override fun onCleared() {

    }

    override fun isReady(): Boolean {
        return true
    }

    override fun createView(context: Context): View {
        tracker.trackContactUsPrompt()
        return buildContent(context).apply {
            listener = this@FraudAlertPlugin
        }
    }

    fun buildContent(context: Context) : WarningHeaderView {
        return WarningHeaderView(context).apply {
            applyStyle(ContainerStyle(sypi.profileFlow))
        }
    }

    override fun configureToolbar(toolbarControl: ToolbarControl) {
        toolbarControl.setMenuIcon(null)
    }

    override fun onPrimaryClick(view:View) {
        tracker.trackContactUsTap()
        // The number is read from the profile configuration under the constants, phoneNumber and
        // fraud keys.
        val phoneNumber = sypi.profileFlow.getConfigReader().getString("constants", "phoneNumber", "fraud")
        AppUtils.dialPhone(phoneNumber)
    }

    override fun onSecondaryClick(view: View) {
        tracker.trackLogoutTap()
        sypi.logOut()
    }

    override fun isFullWidth(): Boolean {
        return false
    }
}
