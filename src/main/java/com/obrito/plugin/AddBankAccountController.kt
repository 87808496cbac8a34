/*
 * Submits a bank account addition. The request is built and sent on a background thread, then the
 * response goes to the callback on the UI thread as success or failure by its status code.
 * callback must be set before submitAddBankAccount, because it is lateinit and read when the
 * result is posted.
 */
package com.obrito.plugin

internal class AddBankAccountController(private val sypi: SypiContext) {

    /**
     * Read only inside the posted lambdas, so a missing value throws only when the result arrives.
     */
    lateinit var callback: AddBankAccountCallback

    interface AddBankAccountCallback {
        fun onSuccess2(response: ApiResponse)
        fun onFailure2(response: ApiResponse)
    }

    data class AddBankAccountRequest(val accountId: String?, val accountNumber: String?, val routingNumber: String?, val accountType: String?, val nickName: String?)

    fun handleResponse(response: com.obrito.plugin.ApiResponse) {
        if (isSuccess(response)) {
            postSuccess(response)
        } else {
            postFailure(response)
        }
    }

    /**
     * Codes 200 through 300 count as success. For example, 204 and 300 go to onSuccess2, while 301
     * and 404 go to onFailure2.
     */
    fun isSuccess (response: com.obrito.plugin.ApiResponse): Boolean {
        val code = response.codeAsInt.toInt()
        return code >= 200 && code < 301
    }

    private fun postSuccess (response: com.obrito.plugin.ApiResponse) {
        sypi.postToUiThread { callback.onSuccess2(response) }
    }

    private fun postFailure (response: com.obrito.plugin.ApiResponse) {
        sypi.postToUiThread { callback.onFailure2(response) }
    }

    fun buildRequest (addBankAccountRequest: AddBankAccountRequest): SypiRequest {
        val request = sypi.newRequest("add_bank_account")

        request.markProfileIdPending()

        // Each field goes under its own parameter name, and nullable values are passed to addParam
        // as they are.
        request.addParam("accountID", addBankAccountRequest.accountId)
        request.addParam("account_type_id", addBankAccountRequest.accountType)
        request.addParam("bank_account_number", addBankAccountRequest.accountNumber)
        request.addParam("bank_routing_number", addBankAccountRequest.routingNumber)
        request.addParam("account_nickname", addBankAccountRequest.nickName)

        return request
    }

    fun submitAddBankAccount (addBankAccountRequest: AddBankAccountRequest) {
        sypi.runInBackground {
            val request = buildRequest(addBankAccountRequest)
            // Blocks the background thread until the response is back.
            val response = request.blockAndGetSyfResponse()
            handleResponse(response)
        }
    }
}
