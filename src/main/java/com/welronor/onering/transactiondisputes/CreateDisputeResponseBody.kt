/*
 * Holds the serializable result of creating disputes: account-level low-balance fields plus one
 * record per transaction, each with its own error object.
 */
package com.welronor.onering.transactiondisputes

import kotlinx.serialization.Serializable

@Serializable
data class CreateDisputeResponseBody(
    val lowBalanceDisputeApplied: Boolean,
    val lowBalanceDisputeAdjustedAmount: String,
    val transactions: List<CreateDisputeTransaction>
) {
    /**
     * Because error is non-nullable with no default, each transaction must carry an error object,
     * even when disputeCreated is true.
     */
    @Serializable
    data class CreateDisputeTransaction(
        val status: Int,
        val operationId: String,
        val caseId: String,
        val disputeCreated: Boolean,
        val expectedResolutionDate: String,
        val lowBalanceDisputeApplied: Boolean,
        val lowBalanceDisputeAdjustedAmount: String,
        val error: TransactionError
    ) {
        /**
         * Only debugInfo and businessError have defaults, so only they may be absent; any other
         * missing field makes decoding fail, and businessError may also be null.
         */
        @Serializable
        data class TransactionError(
            val code: String,
            val message: String,
            val trackingId: String,
            val documentationUrl: String,
            val remediationInfo: String,
            val transient: Boolean,
            val debugInfo: Map<String, String> = mapOf(),
            val businessError: List<BusinessError>? = listOf()
        ) {
            @Serializable
            data class BusinessError(
                val code: String,
                val message: String
            )
        }
    }
}
