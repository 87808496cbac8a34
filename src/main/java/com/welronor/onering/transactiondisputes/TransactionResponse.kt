/*
 * Models a transaction reply (status, eligibility flags, optional case details and an optional
 * nested error) as data decoded with kotlinx.serialization.
 */
package com.welronor.onering.transactiondisputes

import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails unless every key is present, nullable ones
 * included.
 */
@Serializable
data class TransactionResponse(
    val status: String,
    val eligible: Boolean,
    val operationId: String,
    val nonBillingDispute: Boolean,
    val caseId: String?,
    val caseStatus: String?,
    val caseStatusDescription: String?,
    val flagIconColor: String?,
    val backgroundColor: String?,
    val isCancelSubmitted: Boolean,
    val error: TransactionResponseError?)
 {
    /**
     * Every field has a default, so an empty error object decodes; an explicit null for debugInfo
     * or businessErrors stays null instead of becoming empty.
     */
    @Serializable
    data class TransactionResponseError(
        val code: String? = null,
        val message: String? = null,
        val trackingId: String? = null,
        val documentationUrl: String? = null,
        val remediationInfo: String? = null,
        val transient: Boolean? = null,
        val debugInfo: Map<String, String>? = emptyMap(),
        val businessErrors: List<BusinessError>? = emptyList(),
    )

    /**
     * Both fields are required and non-null.
     */
    @Serializable
    data class BusinessError(
        val code: String,
        val message: String,
    )

}
