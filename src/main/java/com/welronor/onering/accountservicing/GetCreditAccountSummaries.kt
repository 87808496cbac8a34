/*
 * Holds the parameters of a request for credit account summaries, and every field except sessionId
 * has a default.
 */
package com.welronor.onering.accountservicing

import com.welronor.onering.core.domain.AccountId
import com.welronor.onering.core.domain.AccountIdType

/**
 * Defaults: accountId null, accountIdType value "ccUsername", excludeUnregisteredAccounts true,
 * autoRegister false.
 */
data class GetCreditAccountSummaries(
    val excludeUnregisteredAccounts: Boolean = true,
    val accountId: AccountId? = null,
    val accountIdType: AccountIdType = AccountIdType(value = "ccUsername"),
    val autoRegister: Boolean = false,
    val sessionId: String
)
