/*
 * Maps the dispute-case response into domain DisputeDetails and keeps list order, so a response
 * with two cases yields two DisputeDetails in the same order.
 */
@file:JvmName("GetDisputeDetailsHandlerKt")

package com.welronor.onering.transactiondisputes

internal fun DisputeDetailsResponseBody.toDisputeDetails(): List<DisputeDetails> =
    this.disputeDetails.map {
        DisputeDetails(
            caseId = it.caseId,
            caseStatus = it.caseStatus,
            caseDescription = it.caseStatusDescription,
            transactions = it.transactions.map { transactions ->
                DisputeDetails.DisputeTransaction(
                    disputeReason = transactions.disputeReason,
                    id = transactions.id,
                    status = transactions.status,
                    transactionDate = transactions.transactionDate,
                    amountInDispute = transactions.amountInDispute,
                    merchantName = transactions.merchantName
                )
            }
        )
    }
