/*
 * Requests selection of one account among several. sendRequest stores the guid, last four digits
 * and type in fields, then calls the base fetchResponse. configureRequest reads those fields with
 * the user id, so it must run only after sendRequest has set them; otherwise a lateinit field
 * throws.
 */
package com.obrito.plugin

/*
 * Request to select one of multiple accounts.
 */
internal class MultiAccountSelectRequest(sypi: SypiContext) : ApiRequestBase(sypi) {

    private lateinit var cipherGuid: String
    private lateinit var paymentInstrumentLast4: String
    private lateinit var accountType: String

    fun sendRequest(guid: String, last4: String, type: String): ApiResponse {
        this.cipherGuid = guid
        this.paymentInstrumentLast4 = last4
        this.accountType = type
        return fetchResponse()
    }

    override val requestType: String get() {
        return requestName
    }

    override fun configureRequest(request: SypiRequest) {

        request.addParam("user_id", sypi.stateMachine.userId)
        request.addParam("payment_instrument_last4", paymentInstrumentLast4)
        request.addParam("account_type", accountType)
        request.addParam("cipher.guid", cipherGuid)

        // The request is executed here, after the four parameters are added.
        request.execute()
    }

    override fun handleResponse(response: ApiResponse?): ApiResponse? {
        // Returns the response unchanged, null included.
        return response
    }

    private val requestName = "multi_account_select"
}
