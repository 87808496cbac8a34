/*
 * Shows the pending result of a credit limit request. bindStyle applies the base style, fills the
 * header, message and done button from the "creditLimit"/"pending" references, and then shows the
 * model's lastMessage in the account info view. Tapping done calls the screen's onDoneClick.
 */
package com.obrito.plugin

import android.content.Context
import android.view.View

class PendingCreditLimitView(context: Context, control: CreditLimitResultScreen) : BaseLimitView(context, control) {

    init {
        tvHeader.visibility = View.VISIBLE
        tvMessage.visibility = View.VISIBLE

        btnDone.setOnClickListener {
            control.onDoneClick()
        }
    }

    fun bindPendingReferences(ss: StyleService) {
        super.applyStyle(ss)
        ss.getRef("creditLimit", "pending", "header").setTextAndDescription(tvHeader)
        ss.getRef("creditLimit", "pending", "message").setTextAndDescription(tvMessage)
        ss.getRef("creditLimit", "pending", "doneButton").setTextAndDescription(btnDone)
    }

    fun showAccountInfo(response: CreditLimitModel) {
        accountInfoView.setValue(response.lastMessage)
    }

    override fun bindStyle(ss: StyleService, response: CreditLimitModel) {
        bindPendingReferences(ss)
        showAccountInfo(response)
    }
}
