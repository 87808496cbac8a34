/*
 * Serializable response whose fields all default to null when absent from input.
 */
package com.welronor.onering.creditline

import kotlinx.serialization.Serializable

@Serializable
data class CreditLimitChangeResponseBody(
    val creditLimit : String? = null,
    val fullApproval: Boolean? = null,
    var requestLimit : String? = null
)
