/*
 * Shows the credit-limit ineligible result: a header, a message followed by the customer service
 * phone number, account info from the model, and a done button that hands control back to the
 * result screen. The base view supplies the widgets; the init block makes header and message
 * visible and wires the button, and bindStyle fills them in.
 */
package com.obrito.plugin

import android.content.Context
import android.view.View

/**
 * This component displays the non-eligible Credit Limit message.
 */
class CreditLimitIneligibleView(context: Context, control: CreditLimitResultScreen) : BaseLimitView(context, control) {

    init {
        tvHeader.visibility=View.VISIBLE
        tvMessage.visibility=View.VISIBLE
        btnDone.setOnClickListener {
            onDoneClicked(control,it)
        }
    }

    companion object {

        private fun onDoneClicked(control: CreditLimitResultScreen, view: View?) {
            control.onDoneClick()
        }
    }


    fun bindContent(ss: StyleService) {
        super.applyStyle(ss)
        val header = ss.getRef("creditLimit","ineligible","header")
        header.setTextAndDescription(tvHeader)

        val message = ss.getRef("creditLimit","ineligible","message").value

        val customServicePhone = ss.configReader.findString("constants","phoneNumber","customerService")
        // Message and phone are joined with one space, so a message "Call us at" and a phone "555"
        // show "Call us at 555".
        tvMessage.text = "$message $customServicePhone"

        val button = ss.getRef("creditLimit","ineligible","doneButton")
        button.setTextAndDescription(btnDone)
    }

    fun bindAccountInfo(response: CreditLimitModel) {
        accountInfoView.setValue(response.lastMessage)
    }

    override fun bindStyle(ss: StyleService, response: CreditLimitModel) {
        bindContent(ss)
        bindAccountInfo(response)
    }
}
