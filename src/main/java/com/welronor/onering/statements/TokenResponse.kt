/*
 * Holds the single token field decoded from a serialized response.
 */
package com.welronor.onering.statements

import kotlinx.serialization.Serializable

@Serializable
internal data class TokenResponse(
    val token: String,
)
