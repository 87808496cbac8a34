/*
 * Request to fetch one credit account, identified by an account id and its id type.
 */
package com.welronor.onering.accountservicing

import com.welronor.onering.core.domain.AccountId
import com.welronor.onering.core.domain.AccountIdType

data class GetCreditAccount(
    val accountId: AccountId,
    val accountIdType: AccountIdType,
)
