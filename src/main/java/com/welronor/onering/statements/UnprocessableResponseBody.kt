/*
 * Serializable error body: a list of business errors, each with an optional code and message.
 */
package com.welronor.onering.statements

import kotlinx.serialization.Serializable

@Serializable
internal data class UnprocessableResponseBody internal constructor(
    val businessErrors: List<BusinessError> = emptyList()
) {
    @Serializable
    data class BusinessError(
        val code: String? = null,
        val message: String? = null,
    )
}
