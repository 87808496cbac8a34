/*
 * Pairs a non-blank access token with an optional refresh token.
 */
package com.welronor.onering.core.networking.domain

data class BearerToken(val accessToken: String, val refreshToken: String? = null) {
    init {
        require(accessToken.isNotBlank()) { "Invalid BearerToken.value: '$accessToken'" }
    }
}
