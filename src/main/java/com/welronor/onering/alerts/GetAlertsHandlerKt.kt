/*
 * Converts the alerts response into domain Alerts, taking their flags from push delivery settings.
 */
package com.welronor.onering.alerts

import com.welronor.onering.core.domain.Alert

internal fun Map<String, AlertsResponseBody.Alert.ValueAttribute>.toAttribute(): Alert.Attribute {
    // Throws IllegalStateException unless exactly one attribute entry exists.
    check(size == 1)
    return map { Alert.Attribute(it.value.changeable, it.key, it.value.value) }
        .first()
}

internal fun AlertsResponseBody.toAlerts(): List<Alert> = alerts.map {
    Alert(
        attribute = it.attributes?.toAttribute(),
        changeable = it.delivery.push.changeable,
        enrolled = it.delivery.push.enrolled,
        id = it.id,
    )
}
