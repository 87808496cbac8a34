/*
 * Shows the denied result of a credit limit request on top of BaseLimitView. init makes the header
 * and both message views visible and routes the done button to the screen's onDoneClick. bindStyle
 * then fills the texts from the creditLimit/denied style refs and shows the response's last
 * message in the account info view.
 */
package com.obrito.plugin

import android.content.Context
import android.view.View

internal class CreditLimitDeniedView(context: Context, control: CreditLimitResultScreen) :
    BaseLimitView(context, control) {

    init {
        tvHeader.visibility = View.VISIBLE
        tvMessage.visibility = View.VISIBLE
        tvSecMessage.visibility = View.VISIBLE
        btnDone.setOnClickListener(View.OnClickListener { control.onDoneClick() })
    }

    override fun bindStyle(ss: StyleService, response: CreditLimitModel) {
        bindStrings(ss)
        setAccountInfo(response)
    }

    fun bindStrings(ss: StyleService) {
        // Base styling is applied first, then the texts are set on top.
        applyStyle(ss)
        val creditLimit = "creditLimit"
        val creditLimitDenied = "denied"
        // All four views read from the same creditLimit/denied group and differ only in the final
        // key.
        ss.getRef(creditLimit, creditLimitDenied, "header").setTextAndDescription(tvHeader)
        ss.getRef(creditLimit, creditLimitDenied, "message").setTextAndDescription(tvMessage)
        ss.getRef(creditLimit, creditLimitDenied, "description").setTextAndDescription(tvSecMessage)
        ss.getRef(creditLimit, creditLimitDenied, "doneButton").setTextAndDescription(btnDone)
    }

    fun setAccountInfo(response: CreditLimitModel) {
        accountInfoView.setValue(response.lastMessage)
    }
}
