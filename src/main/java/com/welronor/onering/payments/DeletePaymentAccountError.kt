/*
 * Maps business error codes from a failed payment-account delete to a scheduled-payment or autopay
 * cause.
 */
package com.welronor.onering.payments

import com.welronor.onering.core.networking.ResponseError

enum class DeletePaymentAccountError(val msg: String) {
  PAYMENT_SCHEDULED(""),
  PAYMENT_EXISTS_AUTOPAY(""),
  ;

  companion object {
    fun fromCode(code: String) = when (code) {
      "payment-method.payment.scheduled.exists" -> PAYMENT_SCHEDULED
      "payment-method.autopay.exists" -> PAYMENT_EXISTS_AUTOPAY
      else -> {
        // Unrecognized codes throw rather than return, so callers never get a null.
        throw ResponseError.Unprocessable()
      }
    }
  }
}
