/*
 * Presents the auto-enrollment success screen. createView builds an ExpandableInfoView, styles it
 * with AutoEnrollSuccess from the profile flow, registers this presenter as its button listener
 * and records an enrollment-success event. A primary click goes back when rewards are loaded and
 * otherwise navigates to the account screen. Closing the screen records a shop-done event.
 */
package com.obrito.plugin

import android.content.Context
import android.view.View

/**
 * Shows autoenrollment success
 */
class AccountPresenter internal constructor(

    private val sypi:PlugInManager,
    private val tracker: RewardsAnalytics = RewardsAnalytics(sypi.eventTracker)
): ViewProvider, BackHandler,
    RewardView.ButtonListener {

  override fun isFullWidth(): Boolean = false

  fun newAccountView(context: Context) = ExpandableInfoView(context)

  /**
   * Assigned only in createView, so reading it before createView has run throws.
   */
  lateinit var view : ExpandableInfoView

  override fun createView(context: Context): ExpandableInfoView {
    view = newAccountView(context)

    view.apply {
      applyStyle(AutoEnrollSuccess(sypi.profileFlow))
      listener = this@AccountPresenter
    }.also {
      tracker.trackEnrollmentSuccess()
    }

    return view
  }

  override fun onCloseRequested() {
    tracker.trackShopDone()
  }

  private fun navigateToAccounts() {
    sypi.activeView.navigate(
      NavigationEvent.ActionBuilderBase()
              .setScreen(FlowScreen.ACCOUNT).build())
  }

  override fun onPrimaryClick(button: View) {
    // Loaded rewards send the user back instead of opening the account screen.
    if (sypi.configLoader.rewards != null) {
      sypi.activeView.goBack()
    } else {
      navigateToAccounts()
    }
  }

  /**
   * The secondary button has no action on this screen.
   */
  override fun onSecondaryClick(button: View) {
  }
}
