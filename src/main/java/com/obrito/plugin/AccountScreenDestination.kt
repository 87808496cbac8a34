package com.obrito.plugin

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.Drawable
import com.obrito.plugin.digitalcard.models.DigitalCard
import java.lang.ref.WeakReference

/**
 * The card hub, pushed on the account section once verification has stored the digital card in
 * DigitalCardManager: the card's number, expiry and CVV, a new-number request and the servicing
 * options the account offers (wallet, freeze, lost or stolen).
 */
class AccountScreenDestination(private val sypi: SypiContext) : ViewProvider, ToolbarConfigurable,
    CtaResolver {

    private var viewRef = WeakReference<CardHubView?>(null)

    override fun createView(context: Context): CardHubView {
        viewRef.get()?.control = null
        val view = CardHubView(context)
        view.applyTheme(sypi.profileFlow)
        view.control = this
        view.setCardInfo(sypi.pageLoader.digitalCard)
        if (CardHubFeatures.isWalletEnabled(sypi)) view.showAddToWallet()
        if (CardHubFeatures.isFreezeEnabled(sypi)) view.showFreezeOption() else view.hideFreezeOption()
        if (CardHubFeatures.isLostStolenEnabled(sypi)) view.showLostOrStolen() else view.hideLostOrStolen()
        viewRef = WeakReference(view)
        sypi.eventTracker.buildScreenView("card hub").send()
        return view
    }

    override fun isFullWidth(): Boolean = true

    override fun configureToolbar(toolbarControl: ToolbarControl) {
        toolbarControl.setNavigationIcon(null as Drawable?)
        sypi.profileFlow.getRef("cardHub", "screenTitle").setTextAndDescription(toolbarControl.titleView())
    }

    override fun onAddToWalletClicked() {
        track("add to wallet")
        sypi.activeView.navigate(WalletsViewControl(sypi))
    }

    override fun onCardDetailsToggled(expanded: Boolean) {
        track(if (expanded) "hide card number" else "view card number")
    }

    /** Copies the card number, digits only, to the clipboard. */
    override fun onCopyClicked() {
        val card = sypi.pageLoader.digitalCard ?: return
        val context = viewRef.get()?.context ?: return
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("card number",
            card.accountNumber.filter { it.isDigit() }))
        track("copy card number")
    }

    override fun onFreezeClicked() {
        track("freeze account")
        sypi.activeView.navigate(FreezeCardController(sypi))
    }

    /**
     * Asks for a new virtual card number (`virtual_token_replace`); the new card replaces the
     * stored one, and a reply without a card shows its message as the error.
     */
    override fun onGetNewCardNumberClicked() {
        track("get new card number")
        sypi.activeView.showLoading()
        sypi.runInBackground {
            val response = ApiResponse.fromRequest(VirtualTokenRequests.replaceTokenRequest())
            val card = CardHubFeatures.parseDigitalCard(response)
            sypi.postToUiThread { showNewCard(card, response) }
        }
    }

    private fun showNewCard(card: DigitalCard?, response: ApiResponse) {
        sypi.activeView.hideLoading()
        val view = viewRef.get()
        if (card != null) {
            sypi.pageLoader.setDigitalCard(card)
            view?.setCardInfo(card)
            return
        }
        val phone = response.customerServicePhone
        val message = response.messageText
        if (view == null) return
        if (phone.isNotEmpty() && message.contains(phone)) {
            view.showErrorWithLink(message, phone)
        } else {
            view.showError(message)
        }
    }

    override fun onLostOrStolenClicked() {
        track("report lost or stolen")
        sypi.activeView.navigate(LostStolenControl(sypi))
    }

    override fun onMoreInfoClicked() {
        track("more info")
        val info = sypi.profileFlow.getRef("cardHub", "moreInfo")
        ErrorDialogs.showTitledDialog(info.value,
            sypi.profileFlow.getRef("cardHub", "moreInfoLabel").value)
    }

    override fun onPhoneClicked(phone: String) {
        track("call customer service")
        AppUtils.dialPhone(phone)
    }

    /** Runs verification again (risk check, then OTP or CVV/SSN) to fetch the card anew. */
    override fun onRetryClicked() {
        track("retry")
        sypi.activeView.showLoading()
        CardHubVerification(sypi, EligibilityService()).submitInBackground()
    }

    private fun track(action: String) {
        sypi.eventTracker.buildLabeledEvent("card hub", action, "tap").send()
    }
}
