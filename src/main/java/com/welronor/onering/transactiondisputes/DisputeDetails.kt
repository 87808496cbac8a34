/*
 * Domain model for a dispute case: its ID and status, an optional description, and an optional
 * list of disputed transactions whose fields may all be null.
 */
package com.welronor.onering.transactiondisputes

data class DisputeDetails(
    val caseId: String,
    val caseStatus: String,
    val caseDescription: String?,
    val transactions: List<DisputeTransaction>?
) {
    data class DisputeTransaction(
        val disputeReason: String?,
        val id: String?,
        val status: String?,
        val transactionDate: String?,
        val amountInDispute: String?,
        val merchantName: String?
    )
}
