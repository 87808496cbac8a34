/*
 * Fills a credit limit result view for the case where service is unavailable: a header, a message
 * with the customer service phone number appended, a done button, and account info from the model.
 * The done button hands control back through CreditLimitResultScreen.onDoneClick.
 */
package com.obrito.plugin

import android.content.Context
import android.view.View

class NoServiceView(context: Context, control: CreditLimitResultScreen) : BaseLimitView(context, control) {

    init {
        tvHeader.setVisibility(View.VISIBLE)
        tvMessage.setVisibility(View.VISIBLE)
        // Bound in init, so the done button responds even before any styles are applied.
        btnDone.setOnClickListener { onDoneClicked(control, it) }
    }

    fun bindStyles(ss: StyleService) {
        super.applyStyle(ss)
        ss.getRef("creditLimit", "noService", "header").setTextAndDescription(tvHeader)
        // The message text and the configured phone number are joined with a single space.
        val messageText = ss.getRef("creditLimit", "noService", "message").value +
                " " + ss.configReader.findString("constants", "phoneNumber", "customerService")
        tvMessage.setText(messageText)
        ss.getRef("creditLimit", "noService", "doneButton").setTextAndDescription(btnDone)
    }

    fun setAccountInfo(response: CreditLimitModel) {
        accountInfoView.setValue(response.lastMessage)
    }

    override fun bindStyle(ss: StyleService, response: CreditLimitModel) {
        // Styles first, then the account line from the model's lastMessage.
        bindStyles(ss)
        setAccountInfo(response)
    }

    companion object {
        private fun onDoneClicked(control: CreditLimitResultScreen, view: View) {
            control.onDoneClick()
        }
    }

}
