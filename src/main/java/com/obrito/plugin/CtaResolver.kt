package com.obrito.plugin

/**
 * The card hub's taps (CardHubView forwards each one here).
 */
interface CtaResolver {
    fun onAddToWalletClicked()
    /** [expanded] is the state before the tap: true means the section is about to close. */
    fun onCardDetailsToggled(expanded: Boolean)
    fun onCopyClicked()
    fun onFreezeClicked()
    fun onGetNewCardNumberClicked()
    fun onLostOrStolenClicked()
    fun onMoreInfoClicked()
    fun onPhoneClicked(phone: String)
    fun onRetryClicked()
}
