package com.welronor.onering.customers

import com.welronor.onering.core.domain.AccountId
import com.welronor.onering.core.domain.AccountIdType

/**
 * Request for a customer by account ID, together with the type of that ID.
 */
data class GetCustomer(val accountId: AccountId, val accountIdType: AccountIdType)
