/*
 * Shows the partially approved credit limit result: header, message, description, previous and new
 * limits, and a done button that calls back to CreditLimitResultScreen. bindStyle is the entry
 * point. It sets every label from the creditLimit refs through bindCreditLimit, then fills the
 * values from the CreditLimitModel through bindResponse, so the labels are styled before the
 * values are written.
 */
package com.obrito.plugin

import android.content.Context

internal class PartialApprovalView(context: Context, control: CreditLimitResultScreen)
    : BaseLimitView(context, control)
{
    val prevLimitView: PairedTextView
    val newLimitView: PairedTextView

    init
    {
        prevLimitView = PairedTextView(context)
        newLimitView = PairedTextView(context)

        // Each base view this variant uses is switched to VISIBLE here.
        imgCardArt.visibility = VISIBLE
        tvHeader.visibility = VISIBLE
        tvMessage.visibility = VISIBLE
        tvDescription.visibility = VISIBLE

        btnDone.setOnClickListener { control.onDoneClick() }

        addPairedTextView(prevLimitView)
        addPairedTextView(newLimitView)
    }

    fun bindCreditLimit(ss: StyleService)
    {
        (super.applyStyle(ss))

        ss.getRef("creditLimit", "partiallyApproved", "header")
                .setTextAndDescription(tvHeader)

        ss.getRef("creditLimit", "partiallyApproved", "message")
                .setTextAndDescription(tvMessage)

        ss.getRef("creditLimit", "partiallyApproved", "description")
                .setTextAndDescription(tvDescription)

        ss.getRef("creditLimit", "prevCreditLimit")
                .let { prevLimitView.applyStyleWithRef(ss, it) }

        ss.getRef("creditLimit", "newCreditLimit")
                .let { newLimitView.applyStyleWithRef(ss, it) }

        ss.getRef("creditLimit", "partiallyApproved", "doneButton")
                .setTextAndDescription(btnDone)
    }

    fun bindResponse(response: CreditLimitModel)
    {
        // accountInfoView shows the response's lastMessage.
        accountInfoView.setValue(response.lastMessage)
        prevLimitView.setValue(response.previousLimitFormatted)
        newLimitView.setValue(response.approvedLimitFormatted)
    }

    override fun bindStyle(ss: StyleService, response: CreditLimitModel)
    {
        bindCreditLimit(ss)
        bindResponse(response)
    }
}
