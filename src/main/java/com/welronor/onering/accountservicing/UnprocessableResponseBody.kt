package com.welronor.onering.accountservicing

import kotlinx.serialization.Serializable

/**
 * A body without businessErrors decodes to an empty list.
 */
@Serializable
internal data class UnprocessableResponseBody(
    val businessErrors: List<BusinessError> = emptyList(),
) {
    @Serializable
    data class BusinessError(
        val code: String?,
    )
}
