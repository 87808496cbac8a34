/*
 * Provides the account page alert item. It reads one status text reference from the session's
 * style service once, at construction, and uses the palette's primary color for both the accent
 * and the title color.
 */
package com.obrito.plugin

import com.obrito.plugin.widget.BaseAlertView

class AccountPageAlert constructor(private val sessionState: StyleService) : BaseAlertView.AlertItem {
    private val statusRef: FormRef

    override val icon: Int
        get() = R.drawable.sypi_ic_info_blue

    init {
        this.statusRef = sessionState.getRef("account", "home", "accountPageStatus")
    }

    override fun getSessionState(): StyleService {
        return sessionState
    }

    override fun getStatusRef(): FormRef {
        return statusRef
    }

    override fun getAccentColor(): Int {
        return sessionState.palette.primaryColor()
    }

    override fun getTitleColor(): Int {
        return sessionState.palette.primaryColor()
    }
}
