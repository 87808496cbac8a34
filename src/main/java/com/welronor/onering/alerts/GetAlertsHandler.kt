/*
 * Fetches a cardholder's alert preferences with a GET request and maps the decoded response body
 * into domain Alert objects. The request carries a tracking ID plus the account ID and its type,
 * both taken from the GetAlerts request.
 */
package com.welronor.onering.alerts

import com.welronor.onering.core.domain.Alert
import com.welronor.onering.core.networking.credit.CreditAuthClient
import com.welronor.onering.core.networking.credit.TrackingId
import com.welronor.onering.core.networking.credit.accountIdParameter
import com.welronor.onering.core.networking.credit.accountIdTypeParameter
import com.welronor.onering.core.networking.credit.trackingIdHeader
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse

internal object GetAlertsHandler {
    internal suspend operator fun invoke(
        client: CreditAuthClient,
        request: GetAlerts,
    ): List<Alert> {
        val httpResponse: HttpResponse =
            client.client.get("/v1/experience/alert-preferences") {
                // A tracking ID is created for each call rather than reused.
                trackingIdHeader(TrackingId.create())
                accountIdParameter(request.accountId)
                accountIdTypeParameter(request.accountIdType)
            }
        val responseBody = httpResponse.body<AlertsResponseBody>()
        return responseBody.toAlerts()
    }
}
