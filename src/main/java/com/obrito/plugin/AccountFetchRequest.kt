/*
 * Sends an "account_fetch" request carrying the account GUID and turns a successful JSON reply
 * into a CreditAccount, throwing SypiStateException otherwise.
 */
package com.obrito.plugin

import com.google.gson.JsonObject
import com.obrito.plugin.model.CreditAccount

internal class AccountFetchRequest(sypi: PlugInManager) : ApiRequestBase(sypi) {

    /**
     * Must be set before the request is configured; Factory.create sets it.
     */
    lateinit var accountGUID: String

    var forceFetch: Boolean = false

    override val requestType: String get() {
        return "account_fetch"
    }

    override fun configureRequest(request: SypiRequest) {
        request.addParam("cipher.guid", accountGUID)
    }

    override fun handleResponse(response: ApiResponse?): CreditAccount {
        // A null response fails here with a NullPointerException before any status check.
        val responseBody = extractResponseObject(response!!)
                ?: throw SypiStateException(response.displayedMessage, response)

        // forceFetch is passed through unchanged to CreditAccount.from.
        return CreditAccount.from(responseBody, accountGUID, forceFetch)
    }

    /**
     * Sends the request and returns the account it describes; throws like handleResponse.
     */
    fun fetch(): CreditAccount = handleResponse(fetchResponse())

    fun extractResponseObject(response: ApiResponse): JsonObject? {
        // Both bounds are inclusive, so a 300 with a JSON body is accepted while a 301 yields
        // null.
        return if ((response.rawJson != null && response.codeAsInt.toInt() in 200..300)) {
            response.rawJson
        } else {
            null
        }
    }

    class Factory(private val sypi: PlugInManager) {

        fun create(guid: String, forceFetch: Boolean): AccountFetchRequest {
            return AccountFetchRequest(sypi).also {
                it.accountGUID = guid
                it.forceFetch = forceFetch
            }
        }
    }
}
