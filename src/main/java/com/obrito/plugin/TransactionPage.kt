package com.obrito.plugin

import com.dratara.sdk.utility.JsonTool

/**
 * The card activity loaded so far: the transactions of every page received, the cursor of the
 * next page and the bill cycle the server reports as active. [isUnspecifiedCycle] is true for the
 * recent-activity view, which also lists scheduled and pending entries; a chosen bill cycle lists
 * only its posted entries.
 *
 * Reads `transactions[]`, `transaction_cursor` (absent or empty on the last page) and
 * `bill_cycle` from the card_activity response.
 */
class TransactionPage(response: ApiResponse, private val isUnspecifiedCycle: Boolean) {

    private val transactions = ArrayList<Transaction>()
    /** How many transactions each appended page brought, in order. */
    private val pageSizes = ArrayList<Int>()

    val isSuccess: Boolean = response.isSuccess && response.rawJson != null
    var message: String = response.messageText ?: ""
        private set
    var cursor: String? = null
        private set
    val activeTransaction: BillingCycle?

    init {
        val json = response.rawJson
        var active: BillingCycle? = null
        if (isSuccess && json != null) {
            addPage(json)
            JsonTool.getJsonObject(json, "bill_cycle")?.let { active = BillingCycle(it) }
        }
        activeTransaction = active
    }

    private fun addPage(json: com.google.gson.JsonObject) {
        var added = 0
        JsonTool.getJsonArray(json, "transactions")?.forEach { element ->
            if (element.isJsonObject) {
                val transaction = Transaction(element.asJsonObject)
                if (isUnspecifiedCycle || transaction.statusEnum.terminal) {
                    transactions.add(transaction)
                    added++
                }
            }
        }
        pageSizes.add(added)
        cursor = JsonTool.getStringOrEmpty(json, "transaction_cursor").ifEmpty { null }
    }

    /** True when the server sent no cursor for a further page. */
    val isLast: Boolean
        @Synchronized get() = cursor == null

    val transactionCount: Int
        @Synchronized get() = transactions.size

    /** Entries not yet posted: scheduled, pending and processing ones. */
    val pendingCount: Int
        @Synchronized get() = transactions.count { !it.statusEnum.terminal }

    /**
     * Adds a further page; its cursor replaces this one. A failed page is ignored.
     */
    @Synchronized
    fun append(page: TransactionPage) {
        if (!page.isSuccess) return
        val added = page.getTransactionsCopy()
        transactions.addAll(added)
        pageSizes.add(added.size)
        cursor = page.cursor
        message = page.message
    }

    @Synchronized
    internal fun getTransactionsCopy(): List<Transaction> = ArrayList(transactions)

    /** Every transaction, each display group preceded by its header. */
    val groupedCopy: List<Any>
        @Synchronized get() = group(transactions)

    /**
     * The grouped transactions of pages 0 through [page].
     */
    @Synchronized
    fun getTransactionsUpTo(page: Int): List<*> {
        var count = 0
        for (i in 0..minOf(page, pageSizes.size - 1)) {
            count += pageSizes[i]
        }
        return group(transactions.subList(0, minOf(count, transactions.size)))
    }

    private fun group(list: List<Transaction>): List<Any> {
        val result = ArrayList<Any>()
        for (status in TransactionStatusMapping.TransactionDisplayStatus.values()) {
            val members = list.filter { TransactionStatusMapping.map(it) == status }
            if (members.isNotEmpty()) {
                result.add(status)
                result.addAll(members)
            }
        }
        return result
    }
}
