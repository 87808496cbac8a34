/*
 * Extends the login flow so that, after a push notification, the session opens the account whose
 * last four digits match the notification. A primary match is selected at once; any other match is
 * checked with an account-select request in the background. The response then decides whether to
 * select it, route to an SSN or CVV check, or throw. With a single account or no match, the base
 * session handling runs.
 */
package com.obrito.plugin

import com.dratara.sdk.pushnotification.GpPushNotification
import com.obrito.plugin.model.CreditAccount

internal class PushAccountSelector @JvmOverloads constructor(
    sypi: PlugInManager,
    private val pushNotification: GpPushNotification,
    private val accountSelectApiHandler: MultiAccountSelectRequest = MultiAccountSelectRequest(sypi)
) :
    LoginController(sypi) {

    private val sdk: PlugInManager = sypi

    override fun handleSessionState() {
        // A session with a single account skips matching.
        if (!sessionState.hasSingleAccount() ) {
            val lastFour = pushNotification.lastFour
            val account = sessionState.findAccountByLastFour(lastFour)
            if (account != null) {
                if (account.isPrimaryAccount) {
                    themeTracker.selectAccount(account)
                } else {
                    // The verify request and any navigation it triggers run in the background
                    // task, not on the calling thread.
                    sdk.runInBackground { verifyAccount(account) }
                }
                // Returning here skips super.handleSessionState once a matching account has been
                // handled.
                return
            }
        }
        super.handleSessionState()
    }

    fun verifyAccount(account: CreditAccount) {
        val response = accountSelectApiHandler.sendRequest(
            account.cipherGuid,
            account.accountLastFour,
            account.accountType
        )

        val code = response.codeAsInt.toInt()
        // A 3xx code is a verification outcome and a 2xx code opens the account; any other code
        // throws with the server's message.
        if (code in 300..399) {
            handleVerifyResponse(account, response)
        } else if (code in 200..299) {
            themeTracker.selectAccount(account)
        } else {
            throwError(response)
        }
    }

    fun throwError(response: ApiResponse) {
        throw IllegalStateException(response.displayedMessage)
    }

    fun handleVerifyResponse(account: CreditAccount, response: ApiResponse) {
        // An account action selects the account; an ssn or cvv action opens account select with
        // cvvRequested true only for cvv; any other action does nothing.
        if ("account" == response.action) {
            themeTracker.selectAccount(account)
        } else if ("ssn" == response.action || "cvv" == response.action) {
            val cvvRequested = "cvv" == response.action
            val presenter = AccountSelectPresenter(sdk, cvvRequested, account)
            sdk.activeView
                .navigate(FlowScreen.ACCOUNT_SELECT, presenter)
            // showCurrentScreen is called after navigate on the same active view.
            sdk.activeView.showCurrentScreen()
        }
    }

}
