/*
 * Immutable payment snapshot: amounts due, days delinquent and display messages, classified by
 * type.
 */
package com.welronor.onering.core.domain

import java.time.LocalDate

data class PaymentInformation(
    val daysDelinquent: Int,
    val messageSubtext: String? = null,
    val messageText: String,
    val minimumPaymentAmount: Amount,
    val minimumPaymentDueNow: Amount,
    val nextPaymentDate: LocalDate? = null,
    val pastDueAmount: Amount? = null,
    val statementBalance: Amount,
    val type: Type,
) {
    /**
     * The caller sets type; nothing here derives it from daysDelinquent or pastDueAmount.
     */
    enum class Type {
        DELINQUENT,
        NONE,
        UPCOMING,
    }

    companion object
}
