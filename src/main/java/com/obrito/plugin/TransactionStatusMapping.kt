package com.obrito.plugin

/**
 * Display-status mapping for transaction rows.
 *
 * The header each row renders is a function of [Transaction.status] and
 * [Transaction.type]: a terminal status renders as [TransactionDisplayStatus.COMPLETED];
 * [Transaction.TransactionStatus.SCHEDULED] and a [Transaction.TransactionStatus.PENDING]
 * [Transaction.TransactionType.PAYMENT] render as [TransactionDisplayStatus.SCHEDULED];
 * everything else as [TransactionDisplayStatus.PROCESSING].
 */
internal interface TransactionStatusMapping {
    /**
     * The transaction-row header buckets.
     */
    enum class TransactionDisplayStatus(val headerKey: String) : PluginMarker {
        SCHEDULED("scheduledHeader"),
        /**
         * PROCESSING renders under the "pendingHeader" key.
         */
        PROCESSING("pendingHeader"),
        COMPLETED("postedHeader");
    }

    companion object {
        /**
         * Single point of mapping from a [Transaction] to a [TransactionDisplayStatus].
         */
        fun map(transaction: Transaction): TransactionDisplayStatus = transaction.let { t ->
            val status = t.statusEnum
            // isTerminal is tested first, so a terminal status never maps to SCHEDULED.
            when {
                status.isTerminal -> TransactionDisplayStatus.COMPLETED
                // && binds tighter than ||: SCHEDULED maps for any type, PENDING only for PAYMENT;
                // a pending purchase becomes PROCESSING.
                status == Transaction.TransactionStatus.SCHEDULED ||
                        status == Transaction.TransactionStatus.PENDING &&
                        t.typeEnum == Transaction.TransactionType.PAYMENT -> TransactionDisplayStatus.SCHEDULED

                else -> TransactionDisplayStatus.PROCESSING
            }
        }
    }
}
