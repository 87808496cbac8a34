/*
 * Shows the outcome of a credit limit application. createView picks one view per application
 * status, sends a matching screen-view event and styles the view from the profile flow. The
 * trackingName chosen there is reused in the done-tap event, so onDoneClick needs createView to
 * have run first. Done navigates to the account screen, and the toolbar shows a profile-flow title
 * and no navigation icon.
 */
package com.obrito.plugin

import android.content.Context
import java.lang.ref.WeakReference

/**
 * Credit Limit result screen
 */
class CreditLimitResultScreen(private val sypi: SypiContext,
                              private val response: CreditLimitModel) : ViewProvider, BackHandler, ToolbarConfigurable {

    private val tag = CreditLimitResultScreen::class.java.simpleName

    /**
     * Points at the most recently created view without keeping it alive, so the next createView
     * can detach it.
     */
    private var currentView = WeakReference<BaseLimitView?>(null)
    lateinit var trackingName: String
    internal lateinit var analyticsService: AnalyticsTracker

    override fun createView(context: Context): BaseLimitView {

        // Clears the old view's control before a new view replaces it, so the old view no longer
        // refers back to this screen.
        currentView.get()?.let {
            it.control = null
        }

        // Must be assigned before createResultView, because every branch there sends an event
        // through it.
        analyticsService = sypi.eventTracker

        return createResultView(context).let {
            it.bindStyle(sypi.profileFlow, response)
            currentView = WeakReference(it)
            it
        }
    }

    override fun isFullWidth() = false

    override fun configureToolbar(toolbarControl: ToolbarControl) {
        // Clears the icon on the active view's toolbar control, not on the toolbarControl
        // argument.
        sypi.activeView.toolbarControl.setNavigationIcon(null)

        toolbarControl.title = sypi.profileFlow.getRef("creditLimit", "screenTitle").value
    }

    override fun onClose() {
    }

    fun onDoneClick() {
        navigateToAccounts()
        // The action combines screenName and trackingName. For an approved result it reads "credit
        // limit increase approved".
        analyticsService.buildLabeledEvent(screenName, "$screenName $trackingName", "tap done").
            send()
    }

    fun navigateToAccounts() {
        sypi.activeView.navigate(
            NavigationEvent.ActionBuilderBase()
                .setScreen(FlowScreen.ACCOUNT, AccountAction(sypi)).build()
        )
    }

    fun createResultView(context: Context): BaseLimitView {

        // The when covers each status. Approved and partial results also send the approved and
        // previous limits in dollars. Ineligible and no-service results send the response message
        // through cd7. Pending and declined results send only the screen name.
        return when (response.result) {

            ApplicationStatus.APPROVED -> {

                trackingName = "approved"
                analyticsService.buildScreenView("$screenName $trackingName").
                    crl(response.approvedLimitDollars).
                    pcrl(response.previousLimitDollars).
                    send()
                CreditLimitView(context, this)
            }

            ApplicationStatus.PARTIALLY_APPROVED -> {

                trackingName = "partial approval"
                analyticsService.buildScreenView("$screenName $trackingName").
                    crl(response.approvedLimitDollars).
                    pcrl(response.previousLimitDollars).
                    send()
                PartialApprovalView(context, this)
            }

            ApplicationStatus.PENDING -> {

                trackingName = "referred"
                analyticsService.buildScreenView("$screenName $trackingName").
                    send()
                PendingCreditLimitView(context, this)
            }

            ApplicationStatus.DECLINED -> {
                trackingName = "denied"
                analyticsService.buildScreenView("$screenName $trackingName").
                    send()
                CreditLimitDeniedView(context, this)
            }

            ApplicationStatus.INELIGIBLE -> {

                trackingName = "ineligible"
                analyticsService.buildScreenView("$screenName $trackingName").
                    cd7(response.message).
                    send()
                CreditLimitIneligibleView(context, this)
            }

            ApplicationStatus.NO_SERVICE -> {

                trackingName = "error"
                analyticsService.buildScreenView("$screenName $trackingName").
                    cd7(response.message).
                    send()
                NoServiceView(context, this)
            }
        }
    }

    companion object {
        /**
         * The common prefix for every screen-view and event name sent from this screen.
         */
        const val screenName = "credit limit increase"

    }
}
