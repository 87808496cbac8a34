/*
 * Defines the serializable cancel-dispute body; accountId is written under the key
 * "cipher.accountId", and every other field uses its property name.
 */
package com.welronor.onering.transactiondisputes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CancelDisputeRequestBody(
    @SerialName("cipher.accountId")
    val accountId: String,
    val accountIdType: String,
    val transactionId: String,
    val caseId: String,
    val reason: String
)
