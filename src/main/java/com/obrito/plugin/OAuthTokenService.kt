package com.obrito.plugin

import com.google.gson.JsonObject

/**
 * OAuth Token Service to request a new token.
 */
class OAuthTokenService(private val sypiServices: PlugInManager)  {
    /**
     * Requests a new OAuthToken (no token parameter)
     */
    fun requestToken(): AuthenticationToken {
        val response = sypiServices.newRequest("oauth2_v1").blockAndGetSyfResponse()

        if (isSuccessResponse(response)) {
            val json: JsonObject? = response.rawJson
            if (json != null) {
                return AuthenticationToken(json)
            }
        }
        // Also reached on a success code with no JSON body, so the status code alone does not show
        // why this failed.
        throw SypiStateException("oauth failed code : ${response.statusCode}", response)
    }

    /**
     * Accepts codes 200 through 300 inclusive. For example, 204 passes and 301 does not.
     */
    fun isSuccessResponse(res: ApiResponse): Boolean {
        val code = res.codeAsInt.toInt()
        return 200 <= code && code < 301
    }
}
