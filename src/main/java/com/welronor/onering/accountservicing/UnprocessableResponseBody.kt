package com.welronor.onering.accountservicing

import kotlinx.serialization.Serializable

/**
 * Private to this file; a body without businessErrors decodes to an empty list.
 */
@Serializable
private data class UnprocessableResponseBody(
    val businessErrors: List<BusinessError> = emptyList(),
) {
    @Serializable
    data class BusinessError(
        val code: String?,
    )
}
