/*
 * Success confirmation screen built on the base confirm view. It embeds a customer-service block
 * and hides the secondary button. applyStyle then styles the header, primary button, contact
 * details and footer from one text bundle. A listener that also implements the contact interface
 * is handed to the embedded block as well.
 */
package com.obrito.plugin

import android.content.Context
import android.graphics.Paint

internal class ApplySuccessView(context: Context): BaseConfirmView(context) {

    val customerServiceView = PaymentErrorView(context)

    init {
        addContent(customerServiceView)
        setSecondaryVisible(false)
    }

    fun applyStyle(style: LostStolenTexts) {
        applyTheme(style.styles)
        setHeaderIcon(R.drawable.sypi_ic_success_big)
        setHeaderText(style.title.value, style.title.accessibilityLabel)

        style.logoutButton.applyButtonTertiary(primaryButton)
        style.description.applyText(customerServiceView.message)
        style.customerService.applyText(customerServiceView.customerService)
        style.hours.applyText(customerServiceView.csWorkHours)
        style.contactButton.applyTextColor(customerServiceView.csPhone)
        // Replaces the text colour that the contactButton style set on the line above with the
        // palette's link colour.
        customerServiceView.csPhone.setTextColor(style.styles.palette.linkColor())

        style.footer.applyBaseStyle(footerText)
        footerText.alpha = .6f

        style.palette.tintImage(customerServiceView.csPhoneIcon,"link")
        // Assigning the flag replaces any paint flags already on the view instead of adding
        // underline to them.
        customerServiceView.csPhone.paintFlags = Paint.UNDERLINE_TEXT_FLAG
    }

    override fun setListener(listener: Listener?) {
        super.setListener(listener)
        if (listener is PaymentErrorView.ContactListener) {
            customerServiceView.listener = listener
        }
    }

}
