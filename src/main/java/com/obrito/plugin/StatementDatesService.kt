/*
 * Requests statement dates on a background thread. It then either turns the response's bill_cycles
 * array into BillingCycle objects or hands the raw response back as an error, posting either
 * result to the UI thread. The callback lives in a field, so a second requestStatementDates call
 * before the first finishes sends both results to the newer callback.
 */
package com.obrito.plugin

import com.google.gson.JsonArray
import com.dratara.sdk.utility.JsonTool

/**
 * Fetches the account's billing cycles (statement dates) and parses them into
 * [BillingCycle]s, reporting the result to its callback on the UI thread.
 */
internal class StatementDatesService(private val sypi: SypiContext) {

    internal interface StatementDatesCallback {
        fun onStatementDates(statementDates: List<BillingCycle>)
        fun onResponse(response: ApiResponse)
    }

    /**
     * Set only by requestStatementDates; the posted notifications read it when they run on the UI
     * thread, not when they are posted.
     */
    private lateinit var callback: StatementDatesCallback

    /**
     * Constructs the "get statement dates" request.
     */
    fun buildStatementDatesRequest(): SypiRequest =
        sypi.newRequest("statement_dates")
            .apply { markProfileIdPending() }

    fun requestStatementDates(statementCallback: StatementDatesCallback) {
        callback = statementCallback

        sypi.runInBackground {
            val response = buildStatementDatesRequest().blockAndGetSyfResponse()
            handleResponse(response)
        }
    }

    internal fun handleResponse(response: ApiResponse) {
        if (isSuccessCode(response)) {
            // A missing bill_cycles key yields the empty default array, so a successful response
            // then reports an empty list.
            val billCycles = JsonTool.getJsonArray(response.rawJson, "bill_cycles", JsonArray())
            val statementDates = billCycles.map { BillingCycle(it.asJsonObject) }
            notifyStatementDates(statementDates)
        } else {
            notifyError(response)
        }
    }

    private fun notifyStatementDates(statementDates: List<BillingCycle>) {
        sypi.postToUiThread { callback.onStatementDates(statementDates) }
    }

    private fun notifyError(response: ApiResponse) {
        sypi.postToUiThread { callback.onResponse(response) }
    }

    private fun isSuccessCode(response: ApiResponse): Boolean =
        response.codeAsInt!! in 200..300
}
