/*
 * Decoding shape for the enrollment 422 body: a missing businessErrors list decodes as empty, and
 * codes may be null.
 */
package com.welronor.onering.statements

import kotlinx.serialization.Serializable

@Serializable
internal data class GetStatementsEnrollmentUnprocessableResponseBody(
    val businessErrors: List<BusinessError> = emptyList(),
) {
    @Serializable
    data class BusinessError(
        val code: String?,
    )
}
