/*
 * Result screen for an approved credit limit. The init block shows the header, message,
 * description and card art and adds two paired rows for the previous and new limits. bindStyle
 * then fills the labels from the style service before the values from the model. Done clicks go
 * through the companion to the owning CreditLimitResultScreen.
 */
package com.obrito.plugin

import android.annotation.SuppressLint
import android.content.Context
import android.view.View

/**
 * Result view for an approved credit limit request
 */
@SuppressLint("ViewConstructor")
class CreditLimitView(context: Context, control: CreditLimitResultScreen) : BaseLimitView(context, control) {
    val prevLimitView = PairedTextView(context)
    val newLimitView = PairedTextView(context)

    init {
        imgCardArt.visibility = View.VISIBLE
        tvHeader.visibility = View.VISIBLE
        tvMessage.visibility = View.VISIBLE
        tvDescription.visibility = View.VISIBLE

        btnDone.setOnClickListener { onDoneClick(control, it) }

        addPairedTextView(prevLimitView)
        addPairedTextView(newLimitView)
    }

    companion object {
        fun onDoneClick(control: CreditLimitResultScreen, view: View) {
            control.onDoneClick()
        }
    }

    /**
     * Base styling runs first, then each text is taken from a "creditLimit" style reference.
     * Approved-screen texts sit under "approved", and the two limit rows sit directly under
     * "creditLimit".
     */
    fun bindLabels(ss: StyleService) {
        super.applyStyle(ss)

        tvHeader.let { tv ->
            ss.getRef("creditLimit", "approved", "header").setTextAndDescription(tv)
        }

        tvMessage.let { tv ->
            ss.getRef("creditLimit", "approved", "message").setTextAndDescription(tv)
        }

        tvDescription.let { tv ->
            ss.getRef("creditLimit", "approved", "description").setTextAndDescription(tv)
        }

        prevLimitView.let {
            it.applyStyleWithRef(ss, ss.getRef("creditLimit", "prevCreditLimit"))
        }

        newLimitView.let {
            it.applyStyleWithRef(ss, ss.getRef("creditLimit", "newCreditLimit"))
        }

        // View ids are set on every call, after the rows are styled, giving each label and value a
        // fixed resource id.
        prevLimitView.let {
            it.tvLabel.id = R.id.tvPrevCreditLimitLabel
            it.tvValue.id = R.id.tvPrevCreditLimitValue
        }

        newLimitView.let {
            it.tvLabel.id = R.id.tvNewCreditLimitLabel
            it.tvValue.id = R.id.tvNewCreditLimitValue
        }

        btnDone.let {
            ss.getRef("creditLimit", "approved", "doneButton").setTextAndDescription(it)
        }
    }

    /**
     * The account info row shows the model's lastMessage; the limits use their preformatted
     * strings.
     */
    fun bindValues(response: CreditLimitModel) {
        accountInfoView.setValue(response.lastMessage)
        prevLimitView.setValue(response.previousLimitFormatted)
        newLimitView.setValue(response.approvedLimitFormatted)
    }

    override fun bindStyle(ss: StyleService, response: CreditLimitModel) {
        bindLabels(ss)
        bindValues(response)
    }
}
