/*
 * Fetches credit account summaries synchronously. The profile ID is URL-decoded and used as both
 * the account ID and the session ID, and the result is unwrapped with getOrThrow, so a failed call
 * throws on the caller's thread.
 */
package com.obrito.plugin

import com.welronor.onering.accountservicing.AccountServicing
import com.welronor.onering.accountservicing.GetCreditAccountSummaries
import com.welronor.onering.core.domain.AccountId
import com.welronor.onering.core.networking.credit.CreditAuthClient
import java.net.URLDecoder
import kotlinx.coroutines.runBlocking

class AccountSummaryRepository() {

    fun fetchSummariesBlocking(creditAuthClient: CreditAuthClient, gpsProfileId: String): List<Any?> {

        val list = arrayListOf<Any>()

        // runBlocking holds the calling thread until the suspend call returns, which freezes the
        // UI if this runs on Android's main thread.
        runBlocking {
            // For example, "ab%3Dc" decodes to "ab=c", and a literal '+' becomes a space.
            val decodedProfileId = URLDecoder.decode(gpsProfileId, "UTF-8")
            list.addAll(fetchCreditAccountSummaries(creditAuthClient, decodedProfileId).getOrThrow())
        }

        return list
    }

    private suspend fun fetchCreditAccountSummaries(client: CreditAuthClient, decodedProfileId: String) =
        AccountServicing.getCreditAccountSummaries(
            client,
            GetCreditAccountSummaries(
                accountId = AccountId(decodedProfileId),
                sessionId = decodedProfileId
            )
        )

    companion object
}
