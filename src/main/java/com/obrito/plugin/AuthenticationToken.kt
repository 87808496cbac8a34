/*
 * Holds a client id, access and refresh tokens, an issue time and a lifetime, and can be built
 * directly from a JSON response object.
 */
package com.obrito.plugin

import com.google.gson.JsonObject
import com.dratara.sdk.utility.JsonTool

/**
 * Authentication token read from a JSON response.
 */
data class AuthenticationToken(
        val clientId: String,
        val accessToken: String,
        val refreshToken: String,
        val issuedAt: Long,
        val expireIn: Long) {

    /**
     * Maps the keys client_id, access_token, refresh_token, refresh_token_issued_at and expires_in
     * onto the fields, so issuedAt comes from the refresh token's issue time.
     */
    constructor(response: JsonObject) : this(JsonTool.getString(response, "client_id", ""),
            JsonTool.getString(response, "access_token", ""),
            JsonTool.getString(response, "refresh_token", ""),
            JsonTool.getLongOrZero(response, "refresh_token_issued_at").toLong(),
            JsonTool.getLongOrZero(response, "expires_in").toLong())
}
