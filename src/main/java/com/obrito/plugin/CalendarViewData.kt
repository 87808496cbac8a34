/*
 * Carries serializable calendar state: reference and selected dates that default to construction
 * time, an optional due date, events, style service and transactions, plus a filter for pending
 * transactions.
 */
package com.obrito.plugin

import java.io.Serializable
import java.util.Date

data class CalendarViewData (
        val referenceDate: java.util.Date = Date(System.currentTimeMillis()),
        var currentSelectedDate: java.util.Date? = Date(System.currentTimeMillis()),
        val dueDate: java.util.Date? = null,
        val events: List<Any>? = null,
        var styleService: StyleService? = null,
        var transactions: List<Transaction>? = null

) : Serializable {

    /**
     * Returns null when transactions is null. Otherwise it returns a new list of the PENDING ones
     * in their original order, which is empty if there are none.
     */
    fun getPendingTransactions(): List<Transaction>? {
        return transactions?.let { transactions ->
            val result = ArrayList<Transaction>()
            transactions.forEach { transaction ->
                if (transaction.statusEnum == Transaction.TransactionStatus.PENDING) {
                    result.add(transaction)
                }
            }
            return result
        }
    }

}
