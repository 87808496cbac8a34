/*
 * Builds the analytics events sent when a payment is scheduled or deleted. Both event types share
 * fillPaymentFields, which writes the category, total, id and two yyyyMMdd dates. They differ only
 * in their type string and in where the amount, id and date come from.
 */
package com.obrito.plugin

import com.google.gson.JsonPrimitive
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal object PaymentRequests
{
    private fun fillPaymentFields(request: BaseAnalyticsEvent, amount: BigDecimal,
                                  paymentId: String, date: Date?)
    {
        val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.US)

        request.add("payment_category", "")
        // Wrapped as a JsonPrimitive so the BigDecimal total is sent as a number.
        request.add("payment_total", JsonPrimitive(amount))
        request.add("payment_id", paymentId)

        // Falls back to an empty payment date when none is available.
        if (date != null && request.cd21(dateFormat.format(date)) != null) {

        } else {
            // Reached when date is null, or when the cd21 call with the formatted date returned
            // null; that value is then overwritten with an empty one.
            request.cd21("")
        }

        // cd22 always gets the current device date in the same format.
        request.cd22(dateFormat.format(Date(System.currentTimeMillis())))
    }

    class SchedulePaymentRequest : BaseAnalyticsEvent()
    {
        override fun getType(): String = "sypiSchedulePayment"

        fun fromPayment(currentPayment: PaymentDetails, paymentId: String)
        {
            fillPaymentFields(this, currentPayment.amount,
                    paymentId, currentPayment.getCalculatedDate())
        }
    }

    class DeletePaymentRequest : BaseAnalyticsEvent()
    {
        override fun getType(): String = "sypiDeletePayment"

        fun fromTransaction(transaction: Transaction)
        {
            fillPaymentFields(this, transaction.toDecimalAmount(),
                    transaction.paymentId, transaction.parseScheduledDate())
        }
    }
}
