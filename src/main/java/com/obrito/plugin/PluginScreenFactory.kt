/*
 * Provides the rewards loading view, styled from the profile flow. On a verification reset it runs
 * the interface's default reset and then navigates to the account screen.
 */
package com.obrito.plugin

import android.content.Context

internal class PluginScreenFactory(private val sypi: SypiContext)
    : ViewProvider, VerificationCallbacks {
    override fun onReset() {
        // Names the supertype whose default onReset runs before the navigation.
        super<VerificationCallbacks>.onReset()
        sypi.activeView.navigate(NavigationEvent.Builder().forScreen(FlowScreen.ACCOUNT).create())
    }

    override fun createView(context: Context): RewardsLoadingView {
        return RewardsLoadingView(context).also {
            it.bindStyle(sypi.profileFlow)
        }
    }

    override fun isFullWidth(): Boolean = false
}
