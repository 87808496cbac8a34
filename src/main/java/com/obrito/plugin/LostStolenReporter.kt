/*
 * Reports a card as lost, with a flag for fraudulent transactions, and delivers the reply to a
 * Callback on the UI thread. reportLostStolen schedules executeReport in the background.
 * executeReport builds the request, blocks for the response and lets handleResponse post it to
 * onSuccess or onError.
 */
package com.obrito.plugin

class LostStolenReporter(private val sypi: SypiContext) {
    /**
     * Must be assigned before the reply is delivered, otherwise the UI-thread delivery throws
     * UninitializedPropertyAccessException.
     */
    lateinit var callback: Callback

    interface Callback {
        fun onSuccess(response: ApiResponse)
        fun onError(response: ApiResponse)
    }

    companion object {
        private fun executeReport(reporter: LostStolenReporter,
                                   fraudulentTransactions: Boolean,
                                   paymentInstrumentReferenceId: String) {
            val request = reporter.buildLostStolenRequest(fraudulentTransactions, paymentInstrumentReferenceId)
            val response = request.blockAndGetSyfResponse()
            reporter.handleResponse(response)
        }

        private fun deliverSuccess(reporter: LostStolenReporter, response: ApiResponse) {
            reporter.callback.onSuccess(response)
        }

        private fun deliverError(reporter: LostStolenReporter, response: ApiResponse) {
            reporter.callback.onError(response)
        }
    }

    private fun buildLostStolenRequest(fraudulentTransactions: Boolean,
                               paymentInstrumentReferenceId: String): SypiRequest {
        val request = sypi.newRequest("report_lost_stolen_execute")
        request.markProfileIdPending()

        request.addParam("fraudulent_transactions", fraudulentTransactions)
        // Status is always LOST, whatever the fraud flag says.
        request.addParam("status", "LOST")

        // for payload
        request.addParam("payment_instrument_reference_id", paymentInstrumentReferenceId)

        return request
    }

    /**
     * Returns at once; the outcome arrives only through callback.
     */
    fun reportLostStolen(fraudulentTransactions: Boolean,
                         paymentInstrumentReferenceId: String) {
        sypi.runInBackground { executeReport(this, fraudulentTransactions, paymentInstrumentReferenceId) }
    }

    private fun handleResponse(response: ApiResponse) {
        if(isSuccessCode(response)) {
            postSuccess(response)
        } else {
            postError(response)
        }
    }

    private fun postSuccess(response: ApiResponse) {
        sypi.postToUiThread { deliverSuccess(this, response) }
    }

    private fun postError(response: ApiResponse) {
        sypi.postToUiThread { deliverError(this, response) }
    }

    /**
     * The range is inclusive, so 200 and 300 go to onSuccess, while anything else, such as 500,
     * goes to onError with the same response.
     */
    private fun isSuccessCode(resp: ApiResponse): Boolean {
        return resp.statusCodeValue in 200..300
    }
}
