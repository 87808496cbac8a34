/*
 * Sends either a password login or a persistent login, waiting synchronously for the response and
 * running it through validateResponse before returning it. Both requests clear the profile id,
 * turn off FS auth, add a fingerprint and mark the profile id pending. A rejected response is
 * raised as an exception, so callers must handle SypiStateException and LoginApiException.
 */
package com.obrito.plugin

import com.google.gson.JsonObject
import com.dratara.sdk.utility.JsonTool

/**
 * pmData is loaded from SessionState2 at construction. When it is null, the password login sends
 * no pmdata param.
 */
internal class LoginRequestBuilder(val sypi:SypiContext, val pmData: JsonObject?=SessionState2.loadPmData()) {

    fun login(encryptedUserId:String, encryptedPassword:String): ApiResponse {
        val response = buildLoginRequest(encryptedUserId, encryptedPassword, pmData).blockAndGetSyfResponse()
        validateResponse(response)
        return response
    }

    fun loginPersistent(encryptedUserId:String):ApiResponse {
        val response = buildPersistentLoginRequest(encryptedUserId).blockAndGetSyfResponse()
        validateResponse(response)
        return response
    }

    /**
     * The checks run in order. A code outside 200..300 fails first. A 300 whose action is
     * delivery, in any letter case, throws LoginApiException. Even a success without
     * encrypted_gps_syf_profileid in the raw JSON is treated as a failure.
     */
    fun validateResponse(response:ApiResponse) {
        if (!isSuccessCode(response)) {
            throw SypiStateException(response.displayedMessage, response)
        }

        if (response.statusCode == "300" && response.action.lowercase() == "delivery") {
            throw LoginApiException(response)
        }

        val encGpsProfileId = JsonTool.getStringOrEmpty(response.rawJson, "encrypted_gps_syf_profileid")
        if (encGpsProfileId.isEmpty()) {
            throw SypiStateException(response.displayedMessage, response)
        }
    }

    fun isSuccessCode(response: ApiResponse): Boolean {
        // The range is inclusive, so 300 passes here and is then sorted by the delivery check,
        // while 301 fails.
        val sc = response.codeAsInt.toInt()
        return sc in 200..300
    }

    fun buildLoginRequest(encryptedUserId:String, encryptedPassword:String, pmData: JsonObject?): SypiRequest {
        return sypi.newRequest("login").apply {
            addParam("password", encryptedPassword)
            addParam("user", encryptedUserId)

            if (pmData != null) {
                addParam("pmdata", pmData)
            }

            clearProfileId()
            setIncludeFsAuth(false)
            addFingerprint()
            markProfileIdPending()
        }
    }

    fun buildPersistentLoginRequest(encryptedUserId: String): SypiRequest {
        return sypi.newRequest("login_persistent").apply {
            addParam("user", encryptedUserId)
            clearProfileId()
            setIncludeFsAuth(false)
            addFingerprint()
            markProfileIdPending()
        }
    }
}
