/*
 * A floating card that shows a customer service error through an embedded PaymentErrorView, with
 * the secondary button hidden. applyTheme fills the header, the done button and each contact field
 * from the error.customerService style refs. setListener passes the listener to the embedded view
 * only when it also handles contact actions.
 */
package com.obrito.plugin

import android.content.Context

class CustomerServiceErrorView(context: Context) : FloatingCardView(context) {
    val customerServiceView = PaymentErrorView(context)
    init {
        addContent(customerServiceView)
        setSecondaryVisible(false)
    }

    override fun applyTheme(styleService: StyleService) {
        super.applyTheme(styleService)
        setHeaderIcon(R.drawable.sypi_ic_warning_big)
        styleService.getRef("error", "customerService", "title").run {
            setHeaderText(value, accessibilityLabel)
        }
        styleService.getRef("error", "customerService", "doneButton")
            .setTextAndDescription(primaryButton)
        customerServiceView.applyStyle(styleService)
        styleService.getRef("error", "customerService", "description")
                .setTextAndDescription(customerServiceView.message)

        styleService.getRef("error", "customerService", "customerService")
            .setTextAndDescription(customerServiceView.customerService)
        styleService.getRef("error", "customerService", "serviceHours")
            .setTextAndDescription(customerServiceView.csWorkHours)
        styleService.getRef("error", "customerService", "contactButton")
            .setTextAndDescription(customerServiceView.csPhone)
    }

    override fun setListener(listener: FloatingCardView.Listener?) {
        super.setListener(listener)
        // The card always receives the listener; the inner view gets it only if it implements
        // ContactListener, otherwise its listener is left unchanged.
        if (listener != null && listener is PaymentErrorView.ContactListener) {
            customerServiceView.listener = listener
        }
    }
}
