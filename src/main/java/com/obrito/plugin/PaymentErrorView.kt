/*
 * Inflates the payment error layout into itself and exposes its texts and phone icon so a parent
 * can fill them. Tapping the phone number calls the optional contact listener, and applyStyle
 * colors the texts, icon and phone number from the palette.
 */
package com.obrito.plugin

import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

class PaymentErrorView(context: Context) : ConstraintLayout(context) {
    val message: TextView
    val customerService: TextView
    val csWorkHours: TextView
    val csPhone: TextView
    val csPhoneIcon: ImageView
    var listener: ContactListener? = null

    init {
        // Inflating with this as parent and true attaches the layout's children here, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.sypi_payment_error_view, this, true)
        message = findViewById(R.id.payment_error_message)
        customerService = findViewById(R.id.payment_error_cs)
        csWorkHours = findViewById(R.id.payment_error_cs_work_hours)
        csPhone = findViewById(R.id.payment_confirmation_cs_number)
        csPhoneIcon = findViewById(R.id.payment_error_cs_phone_icon)

        // The listener is read at tap time, so one set after construction still receives taps;
        // with none set, a tap does nothing.
        csPhone.setOnClickListener { listener?.onCallCustomerService() }
    }

    fun applyStyle(styleService: StyleService) {
        styleService.palette.let { ss ->
            ss.styleOnSurfaceText(message)
            ss.styleOnSurfaceText(customerService)
            ss.styleOnSurfaceText(csWorkHours)
            // The phone icon and the phone number text both take the palette's primary styling.
            ss.tintImage(csPhoneIcon, "primary")
            csPhone.setTextColor(ss.primaryColor())
        }
    }

    interface ContactListener {
        fun onCallCustomerService()
    }
}
