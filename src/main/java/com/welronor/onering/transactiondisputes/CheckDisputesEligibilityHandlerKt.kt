/*
 * Converts the eligibility response body into the list that CheckDisputesEligibilityHandler
 * returns.
 */
@file:JvmName("CheckDisputesEligibilityHandlerKt")

package com.welronor.onering.transactiondisputes

/**
 * Every entry gets an error object, even when the response has no error: code and message come
 * from the first business error or are null, and trackingId falls back to "".
 */
internal fun CheckDisputesEligibilityResponseBody.toTransactionsResponse(): List<TransactionEligibilityResponse> =
    transactions.map { transactionResponse ->
        TransactionEligibilityResponse(
            status = transactionResponse.status,
            eligible = transactionResponse.eligible,
            operationId = transactionResponse.operationId,
            nonBillingDispute = transactionResponse.nonBillingDispute,
            error = TransactionEligibilityResponse.TransactionEligibilityError(
                transactionResponse.error?.businessErrors?.firstOrNull()?.code,
                transactionResponse.error?.businessErrors?.firstOrNull()?.message,
                transactionResponse.error?.trackingId ?: ""
            )
        )
    }
