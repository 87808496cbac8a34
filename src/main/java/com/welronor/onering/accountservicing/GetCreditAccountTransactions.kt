package com.welronor.onering.accountservicing

import com.welronor.onering.core.domain.AccountId
import com.welronor.onering.core.domain.AccountIdType

/**
 * A data class representing the parameters for getting transactions for a credit account.
 *
 * @property accountId The identifier of the credit account.
 * @property accountIdType Format type for the accountId.
 * @property cursor Paging cursor for the transaction list.
 */
data class GetCreditAccountTransactions(
    val accountId: AccountId,
    val accountIdType: AccountIdType,
    val cursor: String
)
