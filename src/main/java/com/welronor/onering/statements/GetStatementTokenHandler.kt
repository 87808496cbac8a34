/*
 * Fetches a statement token with a GET to statements/{date}/token on the client's underlying HTTP
 * client. It sends a tracking id header and the account id and type as parameters, then returns
 * the token field from the decoded TokenResponse.
 */
package com.welronor.onering.statements

import com.welronor.onering.core.domain.Account
import com.welronor.onering.core.domain.AccountId
import com.welronor.onering.core.domain.AccountIdType
import com.welronor.onering.core.networking.credit.CreditAuthClient
import com.welronor.onering.core.networking.credit.TrackingId
import com.welronor.onering.core.networking.credit.accountIdParameter
import com.welronor.onering.core.networking.credit.accountIdTypeParameter
import com.welronor.onering.core.networking.credit.trackingIdHeader

import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.appendPathSegments

object GetStatementTokenHandler {
    suspend operator fun invoke(
        client: CreditAuthClient,
        account: Account,
        date:String
    ): String {
        return client.client.get("v1/credit/accounts/statements") {
            url.appendPathSegments(date, "token")
            // Each call creates a new tracking id rather than reusing one across requests.
            trackingIdHeader(TrackingId.create())
            accountIdParameter(AccountId(account.id))
            accountIdTypeParameter(AccountIdType(account.idType))
        }.body<TokenResponse>().token
    }
}
