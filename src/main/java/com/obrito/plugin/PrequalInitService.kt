/*
 * Sends the prequal_init request with user data and sdp built from the form, plus an optional mock
 * flag, and parses the JSON reply with Gson. A parse failure does not throw: the caller gets an
 * empty response with parsingError set and no syfResponse attached.
 */
package com.obrito.plugin

import com.google.gson.Gson
import com.obrito.plugin.apply.prequal.networking.PrequalInitResponse

internal class PrequalInitService(sypi: SypiContext) : BaseRequest(sypi) {

    fun fetchPrequalInit(applyData: FormData): PrequalInitResponse {
        val request = sypi.newRequest("prequal_init")
        request.addFingerprint()
        request.includeFsAuth = false
        request.addParam("user_data", buildUserData(applyData))
        request.addParam("sdp", buildSdp(applyData))

        // An optional mock response can be requested.
        if (SdkState.getInstance().isWalletOpened) {
            request.addParam("mock", "default")
        }
        if (SdkState.getInstance().isProvisionPending) {
            request.addParam("mock", "otp")
        }
        val apiResponse = ApiResponse.buildResponse(request)
        // The default instance is what gets returned when Gson throws.
        var response = PrequalInitResponse()
        try {
            val gson = Gson()
            response = gson.fromJson(apiResponse.rawJson, PrequalInitResponse::class.java)
            response.syfResponse = apiResponse
        } catch (e: Exception) {
            response.parsingError = "Couldn't parse \"prequal_init\" response. Error: $e"
        }
        return response
    }
}
