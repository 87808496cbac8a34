/*
 * Loads credit-account details for a list of LOCAccountSummary entries, one request per entry,
 * through AccountFetchRequest.Factory.
 */
package com.obrito.plugin

import com.obrito.plugin.model.CreditAccount
import com.welronor.onering.core.domain.LOCAccountSummary
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

internal class LocAccountFetcher(
    private val sypi: SypiContext,
    private val builder: AccountFetchRequest.Factory = AccountFetchRequest.Factory(sypi)
) {
    /**
     * Runs all fetches concurrently on IO, and only the first entry is marked primary. Results
     * arrive in completion order, and any single failure fails the whole call. An empty list
     * returns an empty list.
     */
    suspend fun fetchAccounts(accounts: List<LOCAccountSummary>): List<CreditAccount> =
        withContext(Dispatchers.IO) {
            // Filled from several IO threads at once
            val results = Collections.synchronizedList(mutableListOf<CreditAccount>())
            accounts.mapIndexed { i, locAccountSummary ->
                async { results.add(fetchAccountSummary(locAccountSummary, i == 0).getOrThrow()) }
            }.awaitAll()
            results
        }

    fun fetchAccountSummary(
        accountSummary: LOCAccountSummary,
        primary: Boolean
    ): Result<CreditAccount> {
        return kotlin.runCatching {
            builder.create(
                accountSummary.accountId.value,
                primary
            ).fetch()
        }
    }
}
