/*
 * A confirmation view shown when user registration fails. It hides the secondary button and embeds
 * a PaymentErrorView for customer service details. applyTheme fills the header, the description
 * and the contact texts from style refs, taking the failure texts from the userRegistration
 * section and the contact texts from payment internalServerError. setListener also passes contact
 * taps to the embedded view when the listener supports them.
 */
package com.obrito.plugin

import android.content.Context
import android.graphics.Paint

class RegistrationFailureView(context: Context) : BaseConfirmView(context) {

    val customerServiceView = PaymentErrorView(context)

    /**
     * Runs at construction, so the secondary button stays hidden whatever theme is applied later.
     */
    init {
        addContent(customerServiceView)
        setSecondaryVisible(false)
    }

    override fun applyTheme(ss: StyleService) {
        super.applyTheme(ss)
        setHeaderIcon(R.drawable.sypi_ic_warning_big)

        var ref = ss.getRef("userRegistration", "confirmation", "failureTitle")
        setHeaderText(ref.value, ref.accessibilityLabel)

        // The embedded view is styled first, and its texts are then overwritten from the refs
        // below.
        customerServiceView.applyStyle(ss)

        ss.getRef("userRegistration", "confirmation", "failureDescription")
            .setTextAndDescription(customerServiceView.message)
        ss.getRef("payment", "internalServerError", "customerServiceLabel")
            .setTextAndDescription(customerServiceView.customerService)
        ss.getRef("payment", "internalServerError", "customerServiceHours")
            .setTextAndDescription(customerServiceView.csWorkHours)
        ss.getRef("payment", "internalServerError", "contactUs")
            .setTextAndDescription(customerServiceView.csPhone)

        // underlining
        customerServiceView.csPhone.paintFlags = customerServiceView.csPhone.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        ss.getRef("userRegistration", "confirmation", "button")
            .setTextAndDescription(primaryButton)
    }

    /**
     * A listener that is not a ContactListener leaves the embedded view's existing listener
     * unchanged.
     */
    override fun setListener(listener: Listener?) {
        super.setListener(listener)
        if (listener is PaymentErrorView.ContactListener) {
            customerServiceView.listener = listener
        }
    }
}
