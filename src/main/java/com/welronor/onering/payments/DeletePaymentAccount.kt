/*
 * Holds the account, its id type and the payment account id to delete.
 */
package com.welronor.onering.payments

import com.welronor.onering.core.domain.AccountId
import com.welronor.onering.core.domain.AccountIdType

data class DeletePaymentAccount(
    val accountId: AccountId,
    val accountIdType: AccountIdType,
    val paymentAccountId: String,
)
