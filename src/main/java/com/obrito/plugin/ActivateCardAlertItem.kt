package com.obrito.plugin

import com.obrito.plugin.widget.BaseAlertView

/**
 * Account home alert shown while the card still has to be activated; tapping it opens card
 * activation.
 */
class ActivateCardAlertItem(private val sessionState: StyleService) : BaseAlertView.AlertItem {
    private val statusRef: FormRef = sessionState.getRef("account", "home", "activateCardAlert")

    override val icon: Int
        get() = R.drawable.sypi_ic_info_blue

    override fun getSessionState(): StyleService = sessionState

    override fun getStatusRef(): FormRef = statusRef

    override fun getAccentColor(): Int = sessionState.palette.primaryColor()

    override fun getTitleColor(): Int = sessionState.palette.primaryColor()
}
