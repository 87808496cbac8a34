package com.obrito.plugin

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TransactionRepository(private val sypi: PlugInManager) {
    val defaultTransactions = CardActivityLoader(sypi)
    /**
     * Holds one loader per BillingCycle, keyed by BillingCycle equality. The default loader is never
     * stored here.
     */
    private val transactionsCache = HashMap<BillingCycle, CardActivityLoader>()
    /**
     * Locale.US keeps parsing of scheduledDate independent of the device locale.
     */
    private var dateFormat = SimpleDateFormat(AppUtils.shortDateFormat, Locale.US)

    fun resetDefault() {
        defaultTransactions.scheduleLoad()
    }

    fun getDefaultAccountId() = defaultTransactions.nextPageToken

    fun getDefaultBalance(): OffersLoadState = defaultTransactions.loadState

    fun isFilterByBillCycle(): Boolean
        = sypi.styleService.settings().getBoolean("filterByBillCycle", false)

    fun clearAll(){
        synchronized(this) {
            // Loaders are reset before the cache is cleared, so callers still holding a loader see
            // it reset.
            defaultTransactions.reset()
            for(loader in transactionsCache.values)
                loader.reset()
            transactionsCache.clear()
        }
    }

    fun getTransactionsFor(billCycle: BillingCycle?): CardActivityLoader {
        return when {
            // A null or unspecified cycle always maps to the shared default loader.
            billCycle == null || BillingCycle.isUnspecified(billCycle) -> defaultTransactions

            else -> {
                // Creates a loader on the first request for a cycle and returns the cached one
                // after that.
                var loader = transactionsCache[billCycle]
                if (loader == null) {
                    loader = CardActivityLoader(sypi, billCycle)
                    synchronized(this) {
                        transactionsCache[billCycle] = loader
                    }
                }
                loader
            }
        }
    }

    fun getPaymentDates(bankId: String): List<Date> {
        // Returns an empty list when no response is loaded yet.
        val response = defaultTransactions.response

        return response?.getTransactionsCopy()?.mapNotNull { transaction ->
            when {
                // Keeps only payments that are not canceled and belong to bankId.
                transaction.typeEnum != Transaction.TransactionType.PAYMENT
                     || transaction.statusEnum.isCanceled()
                        || transaction.bankId != bankId -> null

                else -> dateFormat.parse(transaction.scheduledDate)
            }
        } ?: emptyList()
    }

    fun getTransactionsPage(index: Int): List<Transaction> {
        return defaultTransactions.getTransactionsAt(index)
    }
}
