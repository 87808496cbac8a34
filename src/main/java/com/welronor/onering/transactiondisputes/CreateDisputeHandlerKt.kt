/*
 * Maps the decoded create-dispute response onto the Dispute model, copying the low-balance fields
 * and each transaction result one to one. The JvmName annotation names the Java class for this
 * top-level function CreateDisputeHandlerKt.
 */
@file:JvmName("CreateDisputeHandlerKt")

package com.welronor.onering.transactiondisputes

/**
 * expectedResolutionDate is always null, because this mapping reads no such field from the
 * response.
 */
public fun CreateDisputeResponseBody.toDispute(): Dispute {
    return Dispute(
        lowBalanceDisputeApplied = lowBalanceDisputeApplied,
        lowBalanceDisputeAdjustedAmount = lowBalanceDisputeAdjustedAmount,
        transactions = transactions.map { transaction ->
            Dispute.TransactionDisputeCases(
                operationId = transaction.operationId,
                disputeCreated = transaction.disputeCreated,
                expectedResolutionDate = null,
                error = Dispute.TransactionDisputeCases.TransactionError(
                    code = transaction.error.code,
                    message = transaction.error.message,
                    businessError = transaction.error.businessError?.map {
                        // A null businessError list stays null, an empty one stays empty, and the
                        // order of entries is kept.
                        Dispute.TransactionDisputeCases.TransactionError.BusinessError(
                            code = it.code,
                            message = it.message
                        )
                    }
                )
            )
        }
    )
}
