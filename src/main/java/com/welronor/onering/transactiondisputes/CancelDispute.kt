/*
 * Holds the inputs for cancelling a dispute, which CancelDisputeHandler copies into
 * CancelDisputeRequestBody, taking .value from the account id and type.
 */
package com.welronor.onering.transactiondisputes

import com.welronor.onering.core.domain.AccountId
import com.welronor.onering.core.domain.AccountIdType

data class CancelDispute(
    val accountId: AccountId,
    val accountIdType: AccountIdType,
    val transactionId: String,
    val caseId: String,
    val reason: String
)
