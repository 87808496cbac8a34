package com.welronor.onering.payments

import com.welronor.onering.core.domain.AccountId
import com.welronor.onering.core.domain.AccountIdType

/**
 * Private constructor: instances can only be built from within this class.
 */
data class DeletePaymentAccount private constructor(
    val accountId: AccountId,
    val accountIdType: AccountIdType,
    val paymentAccountId: String,
)
