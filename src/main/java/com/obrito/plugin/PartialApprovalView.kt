package com.obrito.plugin

import android.content.Context

internal class PartialApprovalView(context: Context, control: Control)
    : BaseLimitView(context, control)
{
    val prevLimitView: LimitView
    val newLimitView: LimitView

    init
    {
        prevLimitView = LimitView(context)
        newLimitView = LimitView(context)

        imgCardArt.visibility = VISIBLE
        tvHeader.visibility = VISIBLE
        tvMessage.visibility = VISIBLE
        tvDescription.visibility = VISIBLE

        btnDone.setOnClickListener { control.onDoneClick() }

        // Added in this order, so the previous limit row comes before the new limit row.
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

    fun bindResponse(response: LimitResponse)
    {
        // Only values are set here; text and styling come from bindCreditLimit.
        accountInfoView.value = response.lastMessage
        prevLimitView.value = response.previousLimitFormatted
        newLimitView.value = response.approvedLimitFormatted
    }

    override fun bindStyle(ss: StyleService, response: LimitResponse)
    {
        // Labels and styling are bound before the response values that fill the limit rows.
        bindCreditLimit(ss)
        bindResponse(response)
    }
}
