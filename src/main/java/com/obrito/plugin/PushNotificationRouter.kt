/*
 * Routes a push notification to the screen it names once the location manager reports a successful
 * load. On creation it registers for apply events, and createView starts a reload, shows the
 * loading state and returns an empty placeholder. Until the load succeeds, resolveScreen hands
 * back this router itself. When the ESTATEMENT_STATUS event arrives, navigateToAccount opens the
 * ACCOUNT flow with the chosen screen. The notification's scriptValue picks that screen only when
 * its last four digits match the displayed account; otherwise it falls back to AccountAction.
 */
package com.obrito.plugin

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.dratara.sdk.pushnotification.GpPushNotification

/**
 * Shows the tab specified in the push notification.
 */
internal class PushNotificationRouter(private val screen: PlugInManager, private val pushNotification: GpPushNotification) : ViewProvider,
    ToolbarConfigurable, ApplyEventListener {

    /**
     * Registration happens at construction so the status event sent after createView's reload
     * reaches handleEvent.
     */
    init {
        screen.registerApplyEventListener(this)
    }

    override fun createView(context: Context): View {
        // The route waits for the statement status, so it asks for it: a status loaded before
        // (as an account selection does) sends no event.
        screen.locationManager.reload()
        screen.activeView.showLoading()
        return FrameLayout(context)
    }

    override fun configureToolbar(toolbarControl: ToolbarControl) {
        toolbarControl.setIcon(null)
    }

    /**
     * This shares the instance lock with navigateToAccount, so the polling path and the event path
     * never hide the loading state or pick a screen at the same time.
     */
    @Synchronized
    fun resolveScreen(): ViewProvider {
        return when (screen.locationManager.loadState) {
            OffersLoadState.LOAD_SUCCEED -> {
                screen.activeView.hideLoading()
                screenFor(pushNotification.scriptValue)
            }
            else -> this
        }
    }

    @Synchronized
    private fun navigateToAccount() {
        val tvl = screen.activeView

        // An event that arrives before a successful load is ignored here, which leaves the loading
        // indicator showing.
        if (screen.locationManager.loadState == OffersLoadState.LOAD_SUCCEED) {
            tvl.hideLoading()
            tvl.navigate(FlowScreen.ACCOUNT, screenFor(pushNotification.scriptValue))
        }
    }

    private fun screenFor(name: String): ViewProvider {
        // When the account does not match, the name is never consulted, so a notification for
        // another card always lands on AccountAction.
        return if (isLastFourMatch) {
            when (name) {
                "activity" -> if (screen.webViewHandler.isEStatementsAvailable) StatementsPresenter(screen, 0) else ActivityPresenter(screen)
                "payment_detail" -> PaymentDetailsCancelController(screen, pushNotification.extra)
                "transaction_detail" -> TransactionDetailsRouter(screen, pushNotification.extra)
                "make_payment" -> PrequalResponseController(screen)

                else -> AccountAction(screen)
            }
        } else {
            AccountAction(screen)
        }
    }

    /**
     * This is recomputed on each access, so it compares against whatever account is displayed when
     * the screen is chosen.
     */
    private val isLastFourMatch: Boolean
        get() = pushNotification.lastFour == screen.idleTimer.displayLastFour

    override fun handleEvent(event: ApplyEventListener.ApplyEvent) {
        when (event) {
            ApplyEventListener.ApplyEvent.ESTATEMENT_STATUS -> navigateToAccount()
            else -> {}
        }
    }

    override fun isFullWidth() = false
}
