/*
 * Drives a TransactionCardView. start resets and runs the transactions loader on a background
 * thread, then posts the result back to the UI thread. There, onLoaded keeps at most MAX_ROWS
 * transactions, sets the loading, failed and empty flags, and rebinds the view.
 */
package com.obrito.plugin.coreviews

import com.obrito.plugin.OffersLoadState
import com.obrito.plugin.SypiContext
import com.obrito.plugin.Transaction
import java.lang.ref.WeakReference

/**
 * Loads the account's latest transactions (`card_activity`, first page of the default cycle) into
 * a TransactionCardView, keeping the style source's loading/empty/failed flags in step.
 */
class TransactionCardControl(
    private val sypi: SypiContext,
    private val style: TransactionCardView.CardStyleSource
) {
    /**
     * Weak so that the control does not keep a discarded view alive; once the reference is
     * cleared, rebinds are skipped.
     */
    private var viewRef = WeakReference<TransactionCardView?>(null)
    private var transactions: List<Transaction> = emptyList()

    fun setView(view: TransactionCardView) {
        viewRef = WeakReference(view)
        view.onRefresh = { start() }
        view.bind(style, transactions)
    }

    fun start() {
        // isLoading stops loads from overlapping, for example on repeated refresh taps.
        if (style.isLoading) return
        style.isLoading = true
        style.isFailed = false
        viewRef.get()?.bind(style, transactions)
        sypi.runInBackground {
            val loader = sypi.menuController.getTransactionsFor(null)
            loader.reset()
            loader.executeRequest(loader.buildRequest())
            val failed = loader.loadState != OffersLoadState.LOAD_SUCCEED
            val latest = loader.getTransactionsAt(0).filterIsInstance<Transaction>().take(MAX_ROWS)
            sypi.postToUiThread { onLoaded(failed, latest) }
        }
    }

    private fun onLoaded(failed: Boolean, latest: List<Transaction>) {
        transactions = latest
        style.isLoading = false
        style.isFailed = failed
        style.isEmpty = !failed && latest.isEmpty()
        viewRef.get()?.bind(style, transactions)
    }

    companion object {
        const val MAX_ROWS = 5
    }
}
