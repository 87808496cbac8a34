/*
 * Turns autopay off for one account: it sends a JSON PUT to the autopay path through the credit
 * client's underlying HTTP client, attaches a tracking id header made fresh by TrackingId.create()
 * on each call, then decodes the reply as UpdateAutopayResponseBody and converts it to an
 * AutopayStatus.
 */
package com.welronor.onering.payments

import com.welronor.onering.core.domain.Account
import com.welronor.onering.core.domain.AutopayStatus
import com.welronor.onering.core.networking.credit.CreditAuthClient
import com.welronor.onering.core.networking.credit.TrackingId
import com.welronor.onering.core.networking.credit.trackingIdHeader
import io.ktor.client.call.body
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

internal object UnenrollAutopayHandler {

    suspend operator fun invoke(client: CreditAuthClient, account: Account): AutopayStatus {
        return client.client.put(Url.Path.AUTOPAY) {
            contentType(ContentType.Application.Json)
            trackingIdHeader(TrackingId.create())
            // The account id and its type are passed through as they are, and enrollment is always
            // false in this handler.
            setBody(UnenrollAutopayRequestBody(account.id, account.idType, enrollment = false))
        }.body<UpdateAutopayResponseBody>().toAutopayStatus()
    }
}
