/*
 * Holds the result of creating disputes: the overall low-balance outcome plus one entry per
 * returned transaction, each with its own error details.
 */
package com.welronor.onering.transactiondisputes

public data class Dispute(
    val lowBalanceDisputeApplied: Boolean?,
    val lowBalanceDisputeAdjustedAmount: String?,
    val transactions: List<TransactionDisputeCases>,
) {
    /**
     * When built by toDispute, expectedResolutionDate is null and error is never null.
     */
    public data class TransactionDisputeCases(
        val operationId: String?,
        val disputeCreated: Boolean?,
        val expectedResolutionDate: String?,
        val error: TransactionError?,
    ) {
        public data class TransactionError(
            val code: String,
            val message: String,
            val businessError: List<BusinessError>?,
        ) {
            public data class BusinessError(
                val code: String,
                val message: String,
            )
        }
    }
}
