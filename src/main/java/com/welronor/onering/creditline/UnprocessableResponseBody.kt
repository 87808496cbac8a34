/*
 * Decodes a 422 reply body; a missing businessErrors field defaults to an empty list.
 */
package com.welronor.onering.creditline

import kotlinx.serialization.Serializable

@Serializable
internal data class UnprocessableResponseBody(
    val businessErrors: List<BusinessError> = emptyList(),
) {
    @Serializable
    data class BusinessError(val code: String?)
}
