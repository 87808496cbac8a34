package com.obrito.plugin

import com.obrito.plugin.widget.BaseAlertView

/**
 * Account home alert shown while the card is frozen; tapping it leads to unfreezing.
 */
class FreezeAlertModel(private val sessionState: StyleService) : BaseAlertView.AlertItem {
    private val statusRef: FormRef = sessionState.getRef("account", "home", "freezeAlert")

    override val icon: Int
        get() = R.drawable.ic_sypi_snowflake

    override fun getSessionState(): StyleService = sessionState

    override fun getStatusRef(): FormRef = statusRef

    override fun getAccentColor(): Int = sessionState.palette.primaryColor()

    override fun getTitleColor(): Int = sessionState.palette.onSurfaceColor()
}
