/*
 * Identifies, by id and id type, the account whose features GetAccountFeaturesHandler fetches.
 */
package com.welronor.onering.accountservicing

import com.welronor.onering.core.domain.AccountId
import com.welronor.onering.core.domain.AccountIdType

data class GetAccountFeatures(
    val accountId: AccountId,
    val accountIdType: AccountIdType
)
