/*
 * Request payload with account identity, income and requested limit.
 */
package com.welronor.onering.creditline

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class CreditLimitChangeRequestBody(
    @SerialName("cipher.accountId")
    val accountId: String,
    val accountIdType: String,
    val income: Int,
    val requestedLimit: Int,
)
