/*
 * Describes the alerts payload for kotlinx serialization, nesting each alert's attribute values
 * and push delivery flags inside the top-level list.
 */
package com.welronor.onering.alerts

import kotlinx.serialization.Serializable

@Serializable
data class AlertsResponseBody(
    val alerts: List<Alert>,
) {
    /**
     * Attributes default to null, so decoding accepts an alert without that key, while id and
     * delivery must be present.
     */
    @Serializable
    data class Alert(
        val id: String,
        val attributes: Map<String, ValueAttribute>? = null,
        val delivery: Delivery,
    ) {
        @Serializable
        data class ValueAttribute(
            val changeable: Boolean,
            val value: String?,
        )

        @Serializable
        data class Delivery(
            val push: Push,
        ) {
            @Serializable
            data class Push(
                val changeable: Boolean,
                val enrolled: Boolean,
            )
        }
    }
}
