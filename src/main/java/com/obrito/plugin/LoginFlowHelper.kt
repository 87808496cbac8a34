/*
 * Groups static helpers for login and session teardown on a PlugInManager. onLoginSuccess gives
 * the raw login JSON to the navigator and records the selected card. resetAll runs clearSession,
 * then refreshes location and the default menu only if offers loaded successfully. After that it
 * resets the credit score, tracker and config state, reopens rewards and clears offers.
 */
package com.obrito.plugin

import com.obrito.plugin.model.CreditAccount

abstract class LoginFlowHelper {

  companion object {

    @JvmStatic
    fun onLoginSuccess(sypi: PlugInManager,
        loginResponse: ApiResponse, creditAccount: CreditAccount) {
      sypi.navigator.processLoginData(loginResponse.rawJson)
      trackCardSelected(sypi, creditAccount.accountLastFour)
    }

    /**
     * Clears all session-specific data, but leaves single-instance entities
     * such as the navigator intact.
     */
    fun clearSession(sypi:PlugInManager) {
      sypi.webViewHandler.clear()
      sypi.menuController.clearAll()
      sypi.configLoader.reset()
      sypi.stateMachine.clearAccounts()
      sypi.pageLoader.clearDigitalCard()
      sypi.activityTracker.reset()
    }

    @JvmStatic
    fun resetAll(sypi:PlugInManager) {
      clearSession(sypi)
      if (sypi.idleTimer.loadState == OffersLoadState.LOAD_SUCCEED) {
        sypi.locationManager.refresh()
        sypi.menuController.resetDefault()
      }
      sypi.creditScoreManager.reset()
      sypi.activityTracker.reset()
      sypi.configLoader.reset()
      // Runs after the config reset on the line above, so it acts on the reset config state.
      sypi.configLoader.openRewardsIfAvailable()
      sypi.screenRouter.clearOffers()
    }

    fun trackCardSelected(sypi: PlugInManager, lastFour:String) {
      // For lastFour "1234", the label is "tap card x1234".
      sypi.eventTracker.buildLabeledEvent("account",
          "select card", "tap card x$lastFour").send()
    }

  }
}
