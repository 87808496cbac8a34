/*
 * Request model pairing an account ID with its ID type for a dispute-case lookup.
 */
package com.welronor.onering.transactiondisputes

import com.welronor.onering.core.domain.AccountId
import com.welronor.onering.core.domain.AccountIdType

data class GetDisputeDetails(
    val accountId: AccountId,
    val accountIdType: AccountIdType
)
