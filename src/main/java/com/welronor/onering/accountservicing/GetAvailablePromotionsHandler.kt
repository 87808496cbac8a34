/*
 * Loads the promotions available on an account with one GET and turns the decoded
 * PromosResponseBody into Promotion objects by calling toPromosList. It takes a core Account and
 * builds the AccountId and AccountIdType from that account's id and idType. Each call sends a
 * newly created tracking id.
 */
package com.welronor.onering.accountservicing

import com.welronor.onering.core.domain.Account
import com.welronor.onering.core.domain.AccountId
import com.welronor.onering.core.domain.AccountIdType
import com.welronor.onering.core.networking.credit.CreditAuthClient
import com.welronor.onering.core.networking.credit.TrackingId
import com.welronor.onering.core.networking.credit.accountIdParameter
import com.welronor.onering.core.networking.credit.accountIdTypeParameter
import com.welronor.onering.core.networking.credit.trackingIdHeader
import io.ktor.client.call.body
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.http.HttpMethod

internal object GetAvailablePromotionsHandler {
    /**
     * Called as GetAvailablePromotionsHandler(client, account).
     */
    suspend operator fun invoke(client: CreditAuthClient, account: Account): List<Promotion> {
        val availablePromotions = client.client.request {
            url("v1/credit/accounts/manage-promotions/available")
            trackingIdHeader(TrackingId.create())
            accountIdParameter(AccountId(account.id))
            accountIdTypeParameter(AccountIdType(account.idType))
            method = HttpMethod.Get
        }.body<PromosResponseBody>()

        // Absent amounts and dates stay null in each Promotion. Date strings go through
        // LocalDate.parse, so a badly formatted date throws here.
        return availablePromotions.toPromosList()
    }
}
