/*
 * Input for GetAutopayStatusHandler: the account id and its id type, both already wrapped.
 */
package com.welronor.onering.payments

import com.welronor.onering.core.domain.AccountId
import com.welronor.onering.core.domain.AccountIdType

data class GetAutopayStatus(
    val accountId: AccountId,
    val accountIdType: AccountIdType
)
