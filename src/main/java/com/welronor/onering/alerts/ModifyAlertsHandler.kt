/*
 * Sends a ModifyAlerts request as one JSON PUT through the CreditAuthClient's underlying HTTP
 * client. Each preference is reshaped for the request body: the enrolled flag becomes a push
 * delivery setting, and the attributes become a map keyed by name. The response is not read and
 * nothing is returned.
 */
package com.welronor.onering.alerts

import com.welronor.onering.core.networking.credit.CreditAuthClient
import com.welronor.onering.core.networking.credit.TrackingId
import com.welronor.onering.core.networking.credit.trackingIdHeader
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

internal object ModifyAlertsHandler {
    /**
     * Replaces the push enrolment (and attribute values) of the given preferences; a preference
     * without attributes is sent with none.
     */
    suspend operator fun invoke(client: CreditAuthClient, request: ModifyAlerts) {
        // This targets ALERT_PREFERENCES, not the similarly named ALERTS_PREFERENCES path.
        client.client.put(Url.Path.ALERT_PREFERENCES) {
            contentType(ContentType.Application.Json)
            // A fresh tracking id is generated on every invocation.
            trackingIdHeader(TrackingId.create())
            setBody(
                ModifyAlertsRequestBody(
                    accountId = request.accountId.value,
                    accountIdType = request.accountIdType.value,
                    preferences = request.preferences.map {
                        ModifyAlertsRequestBody.Preference(
                            id = it.id,
                            delivery = ModifyAlertsRequestBody.Delivery(ModifyAlertsRequestBody.Push(it.enrolled)),
                            attributes = it.attributes.takeIf { attributes -> attributes.isNotEmpty() }?.toMap(),
                        )
                    },
                )
            )
        }
    }
}

/**
 * associate keeps the last value for a repeated name, so [a=1, a=2] gives {a →
 * AttributeValue("2")}.
 */
fun List<ModifyAlerts.Preference.Attribute>.toMap() = associate { it.name to ModifyAlertsRequestBody.Preference.AttributeValue(it.value) }
