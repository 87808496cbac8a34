/*
 * Fetches the caller's credit accounts from the v2/credit/accounts endpoint and maps them to
 * summaries through toLOCAccountSummaries. Without autoRegister, the summaries from this first
 * fetch are returned directly. With autoRegister, any unregistered account that is eligible or
 * transferable is passed to AccountRegistrationRequestHandler. The list is then fetched again, so
 * the result reflects the state after that registration step.
 */
package com.welronor.onering.accountservicing

import com.welronor.onering.core.domain.LOCAccountSummary
import com.welronor.onering.core.networking.credit.CreditAuthClient
import com.welronor.onering.core.networking.credit.TrackingId
import com.welronor.onering.core.networking.credit.accountIdParameter
import com.welronor.onering.core.networking.credit.accountIdTypeParameter
import com.welronor.onering.core.networking.credit.trackingIdHeader
import io.ktor.client.call.body
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.http.HttpMethod

internal object GetCreditAccountSummariesHandler {
    suspend operator fun invoke(client: CreditAuthClient, request: GetCreditAccountSummaries): List<LOCAccountSummary> {
        val methodToInvoke = HttpMethod.Get
        // Each request gets a fresh tracking id. The account id parameter is only added when the
        // request carries one.
        val response = client.client.request {
            url("v2/credit/accounts")
            trackingIdHeader(TrackingId.create())
            request.accountId?.let { accountIdParameter(it) }
            accountIdTypeParameter(request.accountIdType)
            headers.append(HEADER_SESSION_ID, request.sessionId)
            method = methodToInvoke
        }
        val getCreditAccountsResponseBody = response.body<GetCreditAccountsResponseBody>()
        // Filtering happens before registration. With excludeUnregistered set, every remaining
        // account is registered, so nothing gets registered below.
        val potentiallyNeedsRegistration =
            getCreditAccountsResponseBody.toLOCAccountSummaries(request.excludeUnregisteredAccounts)
        val accountsEligibleForRegistration = mutableListOf<LOCAccountSummary>()
        if (request.autoRegister) {
            potentiallyNeedsRegistration.forEach {
                // An account qualifies only if it is not registered and is auto-eligible or
                // transferable. For example, registered=false, eligible=false, transferable=true
                // qualifies.
                if (!it.registered && (it.eligibleForAutoRegistration || it.transferable)) {
                    accountsEligibleForRegistration += it
                }
            }
            if (accountsEligibleForRegistration.size > 0) {
                val accountRegistrationRequest = accountsEligibleForRegistration.map {
                    // The line-of-business string must match a LineOfBusiness constant name
                    // exactly, or valueOf throws and no account is registered.
                    AccountRegistrationRequest(
                        targetAccountId = it.accountId.value,
                        eligibleForAutoRegistration = it.eligibleForAutoRegistration,
                        registered = it.registered,
                        registeredAccountId = it.registeredByVirtueOf,
                        transferable = it.transferable,
                        lineOfBusiness = LineOfBusiness.valueOf(it.lineOfBusiness)
                    )
                }
                val handler = AccountRegistrationRequestHandler
                handler(client, accountRegistrationRequest)
            }
        } else return potentiallyNeedsRegistration
        // The second fetch repeats the first request with a new tracking id. It runs whenever
        // autoRegister is set, even when no account qualified for registration.
        val finalResponse = client.client.request {
            url("v2/credit/accounts")
            trackingIdHeader(TrackingId.create())
            request.accountId?.let { accountIdParameter(it) }
            accountIdTypeParameter(request.accountIdType)
            headers.append(HEADER_SESSION_ID, request.sessionId)
            method = methodToInvoke
        }
        val finalGetCreditAccountsResponseBody = finalResponse.body<GetCreditAccountsResponseBody>()
        return finalGetCreditAccountsResponseBody.toLOCAccountSummaries(request.excludeUnregisteredAccounts)
    }
}
