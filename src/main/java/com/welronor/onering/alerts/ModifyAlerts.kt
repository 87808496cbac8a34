/*
 * Describes an alert-enrolment change for one account: each preference has an id, an enrolled flag
 * and optional name/value attributes.
 */
package com.welronor.onering.alerts

import com.welronor.onering.core.domain.AccountId
import com.welronor.onering.core.domain.AccountIdType

data class ModifyAlerts(
    val accountId: AccountId,
    val accountIdType: AccountIdType,
    val preferences: List<Preference>,
) {
    data class Preference(
        val id: String,
        val enrolled: Boolean,
        val attributes: List<Attribute> = emptyList(),
    ) {
        data class Attribute(val name: String, val value: String)
    }
}
