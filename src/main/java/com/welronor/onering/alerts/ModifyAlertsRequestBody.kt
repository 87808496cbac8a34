/*
 * Defines the kotlinx.serialization request body that sets, per preference id, whether push
 * delivery is enrolled for an account, with optional string attributes.
 */
package com.welronor.onering.alerts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ModifyAlertsRequestBody (
    @SerialName("cipher.accountId")
    val accountId: String,

    val accountIdType: String,
    val preferences: List<Preference>,
) {
    @Serializable
    data class Preference (
        val id: String,
        val delivery: Delivery,
        val attributes: Map<String, AttributeValue>?,
    ) {
        @Serializable
        data class AttributeValue (
            val value: String,
        )
    }

    @Serializable
    data class Delivery (
        val push: Push,
    )

    @Serializable
    data class Push (
        val enrolled: Boolean,
    )
}
