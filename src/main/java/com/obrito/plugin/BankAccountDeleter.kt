/*
 * Deletes a bank account by id. The request is built and sent inside runInBackground, and its
 * status code decides whether the success or failure callback runs, posted back through
 * postToUiThread. callback is lateinit, so it must be set before a result is dispatched.
 */
package com.obrito.plugin

internal class BankAccountDeleter(private val sypi: SypiContext) {

    interface Callback {
        fun onSuccess(response: ApiResponse)
        fun onFailure(response: ApiResponse)
    }

    fun deleteBankAccount(bankId: String) {
        sypi.runInBackground {
            val response = createDeleteRequest(bankId).blockAndGetSyfResponse()
            handleResponse(response)
        }
    }

    lateinit var callback: Callback

    fun dispatchSuccess(response: ApiResponse) {
        sypi.postToUiThread { callback.onSuccess(response) }
    }

    fun dispatchFailure(response: ApiResponse) {
        sypi.postToUiThread { callback.onFailure(response) }
    }

    fun handleResponse(response: ApiResponse) {

        if (isSuccessful(response)) dispatchSuccess(response) else dispatchFailure(response)
    }

    fun isSuccessful(response: ApiResponse): Boolean {
        // The range is inclusive at both ends: 204 counts as success, 404 as failure.
        return response.codeAsInt in 200..300
    }

    fun createDeleteRequest(bankId: String): SypiRequest {
        return sypi.newRequest("delete_bank_account").apply {
            markProfileIdPending()
            addParam("bank_id", bankId)
        }
    }
}
