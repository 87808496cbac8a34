/*
 * Loads card activity for a billing cycle in pages, on background work started through the plug-in
 * manager. scheduleLoad runs a fresh first load that replaces response. loadIfNeeded fetches the
 * next page using the stored cursor and appends it. Each path ends by dispatching an event so
 * listeners can read transactions, counts and errors. loadState and response are guarded by this
 * instance's monitor, which reset also takes through @Synchronized.
 */
package com.obrito.plugin

import com.obrito.plugin.ApplyEventListener.ApplyEvent
import com.obrito.plugin.utility.SypiLog

class CardActivityLoader(private val sypi: PlugInManager, billCycle: BillingCycle? = null) {

    var response: TransactionPage? = null
        private set
    /**
     * If this is null on the first load, it is filled from the loaded page's activeTransaction.
     * reset does not clear it.
     */
    private var billCycle: BillingCycle? = billCycle
    var loadState: OffersLoadState = OffersLoadState.NOT_STARTED
        private set

    companion object {
        private fun runLoad(observer: CardActivityLoader) {
            val request = observer.buildRequest()
            observer.executeRequest(request)
        }

        private fun fetchNextPage(observer: CardActivityLoader) {
            val request = observer.buildRequest()
            request.addParam("transaction_cursor", observer.response?.cursor)

            observer.handleResponse(request)
        }
    }

    fun scheduleLoad() {
        sypi.runInBackground { runLoad(this) }
    }

    /**
     * Fetches only when a response exists whose isLast is false and no load is running; needsLoad
     * yields true when there is no response yet.
     */
    fun loadIfNeeded() {
        if (!needsLoad() && loadState != OffersLoadState.LOADING) {
            synchronized(this) {
                loadState = OffersLoadState.LOADING
            }

            sypi.runInBackground {
                fetchNextPage(this)
            }
        }
    }

    val billCycleOrDefault: BillingCycle?
        get() {
            return if (this.billCycle != null) this.billCycle!! else sypi.webViewHandler.defaultBillCycle
        }

    val billCycleId: String
        get() = billCycleOrDefault?.label ?: ""

    val transactions: List<Any>
        get() = response?.groupedCopy ?: ArrayList<Any>()

    fun handleResponse(request: SypiRequest) {
        try {
            val response = request.blockAndGetSyfResponse()
            // A successful page is appended to the existing response, and nothing is kept if
            // response is null. Whatever the outcome, loadState leaves LOADING afterwards.
            val transactionPage = TransactionPage(response, BillingCycle.CREATOR.isUnspecified(billCycle))
            if (transactionPage.isSuccess) {
                this.response?.append(transactionPage)
            }
        } catch (th: Throwable) {
            SypiLog.logStackTrace(th)
        }
        synchronized(this) {
            loadState = OffersLoadState.LOAD_SUCCEED
        }
        sypi.dispatchEvent(ApplyEvent.NEXT_TRANSACTIONS)
    }

    val transactionCount: Int
        get() = response?.pendingCount ?: 0

    val nextPageToken: String
        get() = response?.cursor ?: ""

    /**
     * The server's message of the last page, shown when a load failed.
     */
    val errorMessage: String
        get() = response?.message ?: ""

    /**
     * bill_cycle is sent only for an explicit or adopted cycle, never for the fallback from
     * billCycleOrDefault.
     */
    fun buildRequest(): SypiRequest {
        val request = sypi.newRequest("card_activity")
        request.setProfileIdRequired(true)
        request.markProfileIdPending()
        request.addFingerprint()
        request.addParam("filter_by_bill_cycle_enabled", sypi.menuController.isFilterByBillCycle)
        this.billCycle?.let { request.addParam("bill_cycle", it.value) }

        return request
    }

    fun executeRequest(request: SypiRequest) {
        // Returns without loading while another load is in progress, and clears the old response
        // so readers see no stale page meanwhile.
        synchronized(this) {
            if (loadState == OffersLoadState.LOADING)
                return
            loadState = OffersLoadState.LOADING
            response = null
        }

        // Stays LOAD_FAILED if the request throws or the page is not a success. A page that was
        // built is still stored, so errorMessage can read its message.
        var state = OffersLoadState.LOAD_FAILED
        var result: TransactionPage? = null
        try {
            val response = request.blockAndGetSyfResponse()
            result = TransactionPage(response, BillingCycle.CREATOR.isUnspecified(billCycle))
            if (result.isSuccess) {
                state = OffersLoadState.LOAD_SUCCEED
            }
        } catch (th: Throwable) {
            SypiLog.logStackTrace(th)
        }
        synchronized(this) {
            loadState = state
            this.response = result

            if (this.billCycle == null)
                this.billCycle = result?.activeTransaction
        }
        sypi.dispatchEvent(ApplyEvent.TRANSACTIONS)
    }

    fun getTransactionsAt(page: Int): List<*> {
        return response?.getTransactionsUpTo(page) ?: emptyList<Any?>()
    }

    fun needsLoad(): Boolean {
        return response?.isLast ?: true
    }

    fun hasTransactions(): Boolean {
        // Uses the page's own transactionCount, not the pendingCount behind the transactionCount
        // property above.
        return (response?.transactionCount ?: 0) > 0
    }

    @Synchronized
    fun reset() {
        loadState = OffersLoadState.NOT_STARTED
        response = null
    }
}
