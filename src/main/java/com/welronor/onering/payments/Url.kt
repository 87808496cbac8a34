/*
 * Compile-time relative paths for billing payment endpoints; the unenroll handler sends its PUT to
 * AUTOPAY.
 */
package com.welronor.onering.payments

internal object Url {

    object Path {

        const val AUTOPAY = "/v1/credit/billing/payments/autopay"

        const val AUTOPAY_ELIGIBILITY = "/v1/credit/billing/payments/eligibility"

        const val PAYMENTS = "/v1/credit/billing/payments"

        const val PAYMENT_METHODS = "/v1/credit/billing/payments/methods"
    }
}
