package com.welronor.onering.alerts

import com.welronor.onering.core.domain.AccountId
import com.welronor.onering.core.domain.AccountIdType

/**
 * The data required to enroll in account alerts.
 */
public data class EnrollAlerts(val accountId: AccountId, val accountIdType: AccountIdType)
