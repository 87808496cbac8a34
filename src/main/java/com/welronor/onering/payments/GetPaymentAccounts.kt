/*
 * Carries the account id and its id type for one payment-accounts lookup.
 */
package com.welronor.onering.payments

import com.welronor.onering.core.domain.AccountId
import com.welronor.onering.core.domain.AccountIdType

data class GetPaymentAccounts (
    val accountId: AccountId,
    val accountIdType: AccountIdType
)
