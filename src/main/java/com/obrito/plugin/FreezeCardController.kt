/*
 * Drives the card freeze toggle screen, whose stored frozen flag is the source of truth for the
 * toggle and the message bar. A toggle change either opens a confirmation dialog (freeze) or
 * starts the unfreeze path, which sends the request directly when "credit_card_unfreeze" is among
 * the notification helper's items and otherwise goes through OTP verification. Requests run off
 * the UI thread, and their responses are posted back through the companion helpers to
 * handleFreezeResponse or handleUnfreezeResponse. Those handlers update storage, the toggle and
 * the message bar. Dialog button taps return as event-bus events, so createView must subscribe
 * before onEvent can react.
 */
package com.obrito.plugin

import android.content.Context
import com.dratara.sdk.utility.UiThreadUtil
import com.obrito.plugin.otp.OtpActionRequest
import com.obrito.plugin.otp.OtpCallbacks
import com.obrito.plugin.otp.OtpPhoneActionRequest
import com.obrito.plugin.otp.OtpPhoneAndDeliveryMethods
import java.lang.ref.WeakReference

/**
 * Controls a freeze/unfreeze card screen.
 */
class FreezeCardController(val sypi: PlugInManager) : ViewProvider, ToolbarConfigurable, ViewProvider.Titled, ToolbarAware, EventBusHelper.EventSubscriber {
    /**
     * Both messages are resolved once in init and reused for the message bars and the success
     * analytics events.
     */
    private val frozenMessage: String
    private val unfrozenMessage: String
    /**
     * This is the same object as sypi.storage, which refreshCardStatus reads directly; the
     * response handlers write its frozen flag before the UI is refreshed.
     */
    private val freezeState: CardFreezeManager
    /**
     * Kept on the controller rather than the view, so the expanded state survives view recreation
     * and is reapplied in createView.
     */
    private var termsExpanded: Boolean = false
    /**
     * Attached to the confirmation dialog's buttons; onEvent compares incoming actions against
     * these two keys.
     */
    private val positiveEventKey: String = "FREEZE_DIALOG_POSITIVE"
    private val negativeEventKey: String = "FREEZE_DIALOG_NEGATIVE"
    /**
     * Held weakly and starting empty, so every UI update checks for a live view and is skipped
     * when none is left.
     */
    private var cardViewRef: WeakReference<FreezeCardView> = WeakReference(null)
    /**
     * Read once at construction; both the freeze and the unfreeze request are built with it.
     */
    private val accountId: String

    /**
     * The getter builds a new handler on each access; its callbacks navigate into the OTP screens
     * and return through resumeFreezeFlow or the account screen.
     */
    val otpListener: OtpCallbacks.OtpCallbackHandler
        get() = object : OtpCallbacks.OtpCallbackHandler {

            override val analyticsName: String
                get() = ""

            override fun showOtpFlow(deliveryMethods: OtpPhoneAndDeliveryMethods) {
                val action = OtpActionRequest(this, sypi, deliveryMethods, OtpCallbacks.OtpFlowType.UNFREEZE_ACCOUNT)
                sypi.activeView.navigate(action)
            }

            override fun showOtpPhoneFlow(deliveryMethods: OtpPhoneAndDeliveryMethods, isResend: Boolean) {
                val action = OtpPhoneActionRequest(this, sypi, deliveryMethods, isResend, OtpCallbacks.OtpFlowType.UNFREEZE_ACCOUNT)
                sypi.activeView.navigate(action)
            }

            override fun onResumeRequested() {
                resumeFreezeFlow()
            }

            override fun onAccountError(response: ApiResponse) {
                // Sends the unfreeze request again and then navigates to the account screen; the
                // reply is still handled by handleUnfreezeResponse.
                runFreezeStatusCheck()
                val actions = NavigationEvent.ActionBuilderBase().setDestination(FlowScreen.ACCOUNT, this@FreezeCardController.javaClass.simpleName)
                sypi.activeView.navigate(actions.build())
            }

            override fun isValidResponse(response: ApiResponse): Boolean {
                val statusCode = response.codeAsInt
                // A 300 code whose action is "account" is reported as invalid; every other
                // response falls back to the interface's default check.
                if (statusCode != null && statusCode == 300 && "account" == response.action) {
                    return false
                }
                return super.isValidResponse(response)
            }
        }

    init {
        val styles = sypi.profileFlow
        val text_freeze = styles.getRef("freezeUnfreezeCard", "frozenLabel")
        frozenMessage = text_freeze.value
        val text_unfreeze = styles.getRef("freezeUnfreezeCard", "cardHasBeenUnfrozen")
        unfrozenMessage = text_unfreeze.value
        freezeState = sypi.storage
        accountId = sypi.idleTimer.paymentInstrumentRefId
    }

    override fun createView(context: Context): FreezeCardView {
        sypi.eventTracker.buildScreenView("freeze account").send()
        val oldView = cardViewRef.get()
        // The previous view loses its controller, so it can no longer call back into this one.
        oldView?.control = null
        val view = FreezeCardView(context)
        cardViewRef = WeakReference(view)
        val styles = sypi.profileFlow
        val cardArtUrl = sypi.idleTimer.cardArtUrl
        view.bind(styles, cardArtUrl)
        view.control = this
        // The toggle follows storage; a card that is already frozen also shows the frozen bar,
        // unless another bar is already up.
        refreshCardStatus()
        if (freezeState.isFrozen) {
            requestFreezeCard()
        }
        // Subscribing here lets the confirmation dialog's button events reach onEvent, until the
        // screen is left.
        EventBusHelper.subscribe(this)
        view.setTermsContainerVisibility(termsExpanded)
        return view
    }

    override fun onDetach() = EventBusHelper.unsubscribe(this)

    /**
     * Shows OTP flow.
     */
    fun startOtpVerification() {
        val manager = EligibilityService()
        val control = UnfreezeAccountControl(sypi, manager, this, otpListener)
        // Runs the eligibility check in the background; otpListener decides whether the OTP
        // screens are shown.
        control.submitInBackground()
    }

    /**
     * Sends the freeze request in the background.
     */
    fun submitFreezeRequest() {
        // The loading state is cleared by handleFreezeResponse on both success and failure.
        sypi.activeView.showLoading()
        val request = CreditCardRequests.createCreditCardFreezeRequest(accountId)
        GpShopperSdk.execute {
            // Runs off the UI thread; deliverRequestResponse posts the result back before any view
            // is touched.
            deliverRequestResponse(request, this)
        }
    }

    /**
     * Sends the unfreeze request in the background.
     */
    fun runFreezeStatusCheck() {
        sypi.activeView.showLoading()
        // The unfreeze request itself is built inside checkFreezeStatus, on the background thread.
        sypi.runInBackground {
            checkFreezeStatus(this)
        }
    }

    /**
     * Record the successful freezing of a card with an alert.
     */
    fun trackFreezeSuccess() {
        val tracker = sypi.eventTracker
        // The frozen label travels with the event through cd7; trackUnfreezeSuccess does the same
        // with the unfrozen label.
        tracker.buildLabeledEvent("freeze account", "successful freeze account", "alert").cd7(frozenMessage).send()
    }

    /**
     * Record the successful unfreezing of a card with an alert.
     */
    fun trackUnfreezeSuccess() {
        val tracker = sypi.eventTracker
        tracker.buildLabeledEvent("unfreeze account", "successful unfreeze account", "alert").cd7(unfrozenMessage).send()
    }

    /**
     * Refreshes card freeze state.
     */
    fun refreshFreezeState() {
        refreshCardStatus()
        // Called only after a successful response has updated storage, so the toggle and the bar
        // below show the new state.
        sypi.activeView.hideLoading()
        // The message bar follows the stored state, which the response handlers have already
        // updated; a bar from before the reply goes first.
        sypi.activeView.dismissMessageBar()
        if (freezeState.isFrozen) {
            requestFreezeCard()
        } else {
            requestUnfreezeCard()
        }
    }

    /**
     * Toggles visibility of the terms container.
     */
    fun toggleTerms() {
        // Flipped even when the view is gone, so the next createView shows the updated state.
        termsExpanded = !termsExpanded
        val oldView = cardViewRef.get()
        oldView?.setTermsContainerVisibility(termsExpanded)
        sypi.eventTracker.buildLabeledEvent("freeze account", "more info", "tap").send()
    }

    /**
     * Displays a Freeze confirmation dialog.
     */
    fun showFreezeConfirmation() {
        val tracker = sypi.eventTracker
        tracker.buildScreenView("freeze account alert").send()
        val service = sypi.profileFlow
        val buttonLabel = service.getRef("freezeUnfreezeCard", "freezeAccountConfirmationConfirm").value
        val cancel = service.getRef("freezeUnfreezeCard", "freezeAccountConfirmationCancel").value
        val title = service.getRef("freezeUnfreezeCard", "freezeAccountConfirmationTitle").value
        val message = service.getRef("freezeUnfreezeCard", "freezeAccountConfirmationBody").value
        val dialog = AnalyticsOverlay.ConfirmDialogBuilder(message, buttonLabel)
        dialog.setTitle(title)
        dialog.setCancelText(cancel)
        // The positive key leads onEvent to submitFreezeRequest, and the negative key resets the
        // toggle to the stored state.
        dialog.setPositiveEvent(positiveEventKey)
        dialog.setNegativeEvent(negativeEventKey)
        val analytics = FreezeAlertTracker()
        // The dialog is shown with FreezeAlertTracker's simple name as its tag, and the tracker
        // records taps and the alert screen view.
        sypi.dataStore.show(dialog.build(analytics), FreezeAlertTracker::class.simpleName)
    }

    /**
     * Shows a message bar that the card is frozen.
     */
    fun requestFreezeCard() {
        // An existing bar is left in place, which is why refreshFreezeState and startUnfreezeFlow
        // dismiss it first.
        if (!sypi.activeView.isMessageBarShown()) {
            val tray = MessageBar.MessageBarState(3, frozenMessage, "freeze account", "successful freeze account")
            sypi.activeView.showMessage(tray)
        }
    }

    /**
     * Shows a message bar that the card has been unfrozen.
     */
    fun requestUnfreezeCard() {
        if (!sypi.activeView.isMessageBarShown()) {
            val toolbar = MessageBar.MessageBarState(3, unfrozenMessage, "unfreeze account", "successful unfreeze account")
            sypi.activeView.showMessage(toolbar)
        }
    }

    /**
     * Starts the unfreeze card flow.
     */
    fun startUnfreezeFlow() {
        sypi.activeView.dismissMessageBar()
        val trusted = sypi.notificationHelper.items
        // With the item present, the OTP step is skipped and the unfreeze request goes out right
        // away.
        if (trusted.contains("credit_card_unfreeze")) {
            runFreezeStatusCheck()
        } else {
            startOtpVerification()
        }
    }

    /**
     * Refreshes the card freeze status from storage.
     */
    fun refreshCardStatus() {
        val isFrozen = sypi.storage.isFrozen
        val view = cardViewRef.get()
        view?.setToggleChecked(isFrozen)
    }

    /**
     * Returns to this screen and refreshes the card status.
     */
    fun resumeFreezeFlow() {
        // When an OTP screen sits on top, goBack returns to this screen before the state is
        // refreshed.
        if (sypi.activeView.getCurrentPresenter() != this) {
            sypi.activeView.goBack()
        }
        refreshCardStatus()
        if (freezeState.isFrozen) {
            requestFreezeCard()
        }
    }

    /**
     * Receives the toggle's requested value. If it equals the stored flag, only the toggle is
     * resynced. Otherwise, for example true against a stored false, it sends event "freeze
     * account" with label "freeze" and opens the confirmation. The stored flag changes only after
     * a response arrives.
     */
    fun setFrozen(isFrozen: Boolean) {
        if (isFrozen == freezeState.isFrozen) {
            refreshCardStatus()
        } else {
            val action = if (isFrozen) "freeze" else "unfreeze"
            val eventName = String.format("%s account", action)
            val tracker = sypi.eventTracker
            tracker.buildLabeledEvent(eventName, action, "tap").send()
            if (isFrozen) {
                showFreezeConfirmation()
            } else {
                startUnfreezeFlow()
            }
        }
    }

    /**
     * The freeze screen is laid out at full width.
     */
    override fun isFullWidth(): Boolean =
        true

    override fun configureToolbar(toolbar: ToolbarControl) {
        // The toolbar title comes from the profile styles rather than from getTitle.
        val title = sypi.profileFlow.getRef("freezeUnfreezeCard", "freezeCardTitle").value
        toolbar.setTitle(title)
    }

    override fun getTitle(): String? {
        return "ha"
    }

    /**
     * Tracks the analytics events of the freeze confirmation alert.
     */
    internal class FreezeAlertTracker : AnalyticsOverlay() {
        override fun trackFreeze(analytics: AnalyticsTracker) {
            analytics.buildLabeledEvent("freeze account", "freeze account alert", "tap freeze").send()
        }

        override fun trackCancel(analytics: AnalyticsTracker) {
            analytics.buildLabeledEvent("freeze account", "freeze account alert", "tap cancel").send()
        }

        override fun trackAlertShown(analytics: AnalyticsTracker) {
            analytics.buildScreenView("freeze account alert").send()
        }
    }

    /**
     * Reports a failed lock / unlock request.
     */
    fun reportFailure(response: ApiResponse) {
        // Every failure goes through the shared service-error dialog with the raw response.
        ErrorDialogs.showServiceError(response)
    }

    /**
     * Any action other than the two dialog keys is ignored.
     */
    override fun onEvent(action: Any?, args: Array<out Any?>?) {
        if (positiveEventKey == action) {
            submitFreezeRequest()
        } else if (negativeEventKey == action) {
            refreshCardStatus()
        }
    }

    fun handleFreezeResponse(response: ApiResponse) {
        val status = response.codeAsInt
        // With a code of 400 or more, for example 403, storage is set to unfrozen and the error is
        // shown. With a lower code, for example 200, storage becomes frozen before
        // refreshFreezeState reads it.
        if (status >= 400) {
            freezeState.updateFrozenStatus(false)
            reportFailure(response)
            refreshCardStatus()
            sypi.activeView.hideLoading()
        } else {
            freezeState.updateFrozenStatus(true)
            sypi.idleTimer.refreshAccount()
            trackFreezeSuccess()
            refreshFreezeState()
        }
    }

    fun handleUnfreezeResponse(response: ApiResponse) {
        val status = response.codeAsInt
        // This mirrors the freeze handler: a failed unfreeze keeps storage frozen, and a success
        // stores unfrozen before refreshFreezeState runs.
        if (status >= 400) {
            freezeState.updateFrozenStatus(true)
            refreshCardStatus()
            reportFailure(response)
            sypi.activeView.hideLoading()
        } else {
            sypi.idleTimer.refreshAccount()
            freezeState.updateFrozenStatus(false)
            trackUnfreezeSuccess()
            refreshFreezeState()
        }
    }

    companion object {

        private fun deliverRequestResponse(request: SypiRequest, freezeController: FreezeCardController) {
            val response = ApiResponse.buildResponse(request)
            // The response is posted to the UI thread because the handlers update views and the
            // message bar.
            UiThreadUtil.post { applyResponseOnUi(freezeController, response) }
        }

        private fun applyResponseOnUi(freezeController: FreezeCardController, response: ApiResponse) {
            freezeController.handleFreezeResponse(response)
        }

        private fun checkFreezeStatus(freezeController: FreezeCardController) {
            val request = CreditCardRequests.createCreditCardUnfreezeRequest(freezeController.accountId)
            val response = ApiResponse.buildResponse(request)
            // Same hand-off as deliverRequestResponse, but routed to handleUnfreezeResponse.
            UiThreadUtil.post { dispatchResponse(freezeController, response) }
        }

        private fun dispatchResponse(freezeController: FreezeCardController, response: ApiResponse) {
            freezeController.handleUnfreezeResponse(response)
        }
    }

}
