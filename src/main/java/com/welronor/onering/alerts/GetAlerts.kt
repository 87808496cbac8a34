package com.welronor.onering.alerts

import com.welronor.onering.core.domain.AccountId
import com.welronor.onering.core.domain.AccountIdType

/**
 * The data required to get the details of an account's alerts.
 */
public data class GetAlerts(val accountId: AccountId, val accountIdType: AccountIdType)
