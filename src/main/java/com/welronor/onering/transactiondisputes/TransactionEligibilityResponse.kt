/*
 * Result of a transaction eligibility check, with an optional nested error holding nullable code,
 * message and tracking id.
 */
package com.welronor.onering.transactiondisputes

data class TransactionEligibilityResponse(
    val status: String,
    val eligible: Boolean,
    val operationId: String,
    val nonBillingDispute: Boolean,
    val error: TransactionEligibilityError?
) {
    data class TransactionEligibilityError(val code: String?, val message: String?, val trackingId: String?)
}
