package com.welronor.onering.alerts

/**
 * Duplicate attribute names collapse into one entry, and the last value wins.
 */
fun List<ModifyAlerts.Preference.Attribute>.toMap() = associate { it.name to ModifyAlertsRequestBody.Preference.AttributeValue(it.value) }
