/*
 * Request to cancel one payment, constructible only within this module.
 */
package com.welronor.onering.payments

import com.welronor.onering.core.domain.AccountId
import com.welronor.onering.core.domain.AccountIdType

data class CancelPayment internal constructor(
    val accountId: AccountId,
    val accountIdType: AccountIdType,
    val paymentId: String
) {

    init {
        // Rejects empty or whitespace-only payment ids at construction.
        require(paymentId.isNotBlank()) {
            "Invalid CancelPayment.paymentId: '$paymentId'"
        }
    }
}
