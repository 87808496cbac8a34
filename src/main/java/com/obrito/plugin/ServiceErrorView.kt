/*
 * Error card that shows customer-service contact details in a PaymentErrorView placed inside the
 * card, with the secondary button hidden. applyTheme sets a warning icon, fills the title,
 * subtitle, service label, hours, contact text and button text from style refs, and underlines the
 * phone text. setListener also hands the listener to the contact view when it implements
 * ContactListener.
 */
package com.obrito.plugin

import android.content.Context
import android.graphics.Paint

/**
 * An error view with customer service contact details and a single
 * button.
 */
class ServiceErrorView(context: Context) :
    FloatingCardView(context) {

  val customerServiceView : PaymentErrorView
      = PaymentErrorView(context)


  /**
   * Kotlin runs initializers in textual order, so customerServiceView is already built here;
   * declaring it below this block would pass null to addContent.
   */
  init {
    addContent(customerServiceView)
    setSecondaryVisible(false)
  }


  override fun applyTheme(styles: StyleService) {
    super.applyTheme(styles)

    // Set warning icon
    setHeaderIcon(R.drawable.sypi_ic_warning_big)

    //set title
    styles.getRef("activateCard", "postLogin", "errorTitle").also {
      setHeaderText(it.value, it.accessibilityLabel)
    }
    customerServiceView.applyStyle(styles)
    styles.getRef("activateCard", "postLogin", "errorSubtitle").setTextAndDescription(customerServiceView.message)
    styles.getRef("payment", "internalServerError", "customerServiceLabel").setTextAndDescription(customerServiceView.customerService)
    styles.getRef("payment", "internalServerError", "customerServiceHours").setTextAndDescription(customerServiceView.csWorkHours)
    styles.getRef("payment", "internalServerError", "contactUs").setTextAndDescription(customerServiceView.csPhone).also {
      // The bitwise OR keeps the existing paint flags and adds underlining.
      customerServiceView.csPhone.paintFlags = customerServiceView.csPhone.paintFlags or Paint.UNDERLINE_TEXT_FLAG }
    styles.getRef("activateCard", "postLogin", "resultButton").setTextAndDescription(primaryButton)
  }

  /**
   * If the listener implements ContactListener, it is also set
   * on the customer service view.
   */
  override fun setListener(listener: FloatingCardView.Listener?) {
    super.setListener(listener)
    if (listener is PaymentErrorView.ContactListener)
      customerServiceView.listener = listener
  }

}
