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

    val isFilterByBillCycle: Boolean
        get() = sypi.profileFlow.getConfigReader().getBoolean("filterByBillCycle", false)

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
                synchronized(this) {
                    transactionsCache.getOrPut(billCycle) { CardActivityLoader(sypi, billCycle) }
                }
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

    /**
     * The loaded payments to the given bank that are still pending (not yet posted, canceled or
     * rejected).
     */
    fun getPendingPayments(bankId: String): List<PluginMarker> =
        defaultTransactions.response?.getTransactionsCopy()?.filter { transaction ->
            transaction.typeEnum == Transaction.TransactionType.PAYMENT
                    && !transaction.statusEnum.terminal
                    && transaction.bankId == bankId
        } ?: emptyList()

    /**
     * The loaded activity entries the filter accepts; a null filter accepts all of them.
     */
    fun getPayments(filter: AccountFilter?): Selection =
        Selection(defaultTransactions.response?.getTransactionsCopy()
            ?.filter { filter == null || filter.accept(it) } ?: emptyList())

    /** A set of activity entries chosen from the loaded activity. */
    class Selection(val items: List<PluginMarker>)

    internal fun getTransactionsPage(index: Int): List<Transaction> {
        return defaultTransactions.getTransactionsAt(index).filterIsInstance<Transaction>()
    }
}
