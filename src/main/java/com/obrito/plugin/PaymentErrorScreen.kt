/*
 * Builds the go-paperless failure card: a warning header, a close button and an embedded
 * customer-service view with error text, work hours and a tappable phone number, all filled from
 * style refs. The secondary button is hidden. A listener set on the card is also passed to the
 * embedded view when it can handle call taps.
 */
package com.obrito.plugin

import android.content.Context

class PaymentErrorScreen(context: Context) : FloatingCardView(context) {
    val customerServiceView = PaymentErrorView(context)

    init {
        // The view is added in init, so it already exists when applyTheme fills it.
        addContent(customerServiceView)
        setSecondaryVisible(false)
    }

    override fun applyTheme(ss: StyleService) {
        // The base theming runs before the header, button and texts below are set.
        super.applyTheme(ss)
        setHeaderIcon(R.drawable.sypi_ic_warning_big)
        ss.getRef("goPaperless", "failureIntermediateView", "errorHeader")
            .let { setHeaderText(it.value, it.accessibilityLabel) }

        val primary = ss.getRef("goPaperless", "failureIntermediateView", "closeButton")
        primary.setTextAndDescription(primaryButton)

        customerServiceView.applyStyle(ss)
        ss.getRef("goPaperless", "failureIntermediateView", "errorBody").setTextAndDescription(customerServiceView.message)
        ss.getRef("goPaperless", "failureIntermediateView", "customerServiceHeader").setTextAndDescription(customerServiceView.customerService)
        ss.getRef("goPaperless", "failureIntermediateView", "customerServiceBody").setTextAndDescription(customerServiceView.csWorkHours)

        // The phone ref comes from the error and customerService path, not from the goPaperless
        // one.
        val csPhone = ss.getRef("error", "customerService", "contactButton")
        csPhone.setTextAndDescription(customerServiceView.csPhone)
        // The phone view's text is set first, and then formatPhoneLink gets that view and the
        // ref's value.
        StyleService.formatPhoneLink( customerServiceView.csPhone,  csPhone.value)
    }

    override fun setListener(listener: FloatingCardView.Listener?) {
        super.setListener(listener)
        // Only a listener that also implements ContactListener gets phone taps. Any other listener
        // leaves the view's earlier listener in place, which may be null.
        if (listener is PaymentErrorView.ContactListener) {
            customerServiceView.listener = listener
        }
    }
}
