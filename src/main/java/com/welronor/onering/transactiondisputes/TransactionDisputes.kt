/*
 * Exposes six dispute operations on an object that holds no state of its own. Each takes a
 * CreditAuthClient, a typed request and a header value, builds the matching handler from those
 * three inside a toResult block, and returns that block's Result.
 */
package com.welronor.onering.transactiondisputes

import com.welronor.onering.core.networking.credit.CreditAuthClient
import com.welronor.onering.core.toResult

/**
 * Transaction dispute operations, each delegating to its handler and wrapping the outcome in a [Result].
 */
public object TransactionDisputes {

    /**
     * Every operation here defaults headerValue to the same string and passes it to its handler
     * unchanged, so callers override it per call.
     */
    suspend fun checkDisputesEligibility(
        client: CreditAuthClient,
        request: CheckDisputesEligibility,
        headerValue: String = "sypi",
    ): Result<List<TransactionEligibilityResponse>> = toResult {
        CheckDisputesEligibilityHandler(client, request, headerValue)
    }

    suspend fun getDisputeDetails(
        client: CreditAuthClient,
        request: GetDisputeDetails,
        headerValue: String = "sypi",
    ): Result<List<DisputeDetails>> = toResult {
        GetDisputeDetailsHandler(client, request, headerValue)
    }

    /**
     * Unlike the list-returning operations, a successful create yields a single Dispute.
     */
    suspend fun createDispute(
        client: CreditAuthClient,
        request: CreateDispute,
        headerValue: String = "sypi",
    ): Result<Dispute> = toResult {
        CreateDisputeHandler(client, request, headerValue)
    }

    suspend fun getQuestionnaire(
        client: CreditAuthClient,
        request: GetQuestionnaire,
        headerValue: String = "sypi",
    ): Result<List<QuestionnaireTransaction>> = toResult {
        GetQuestionnaireHandler(client, request, headerValue)
    }

    /**
     * Success carries no data here, since the Result holds Unit.
     */
    suspend fun cancelDispute(
        client: CreditAuthClient,
        request: CancelDispute,
        headerValue: String = "sypi",
    ): Result<Unit> = toResult {
        CancelDisputeHandler(client, request, headerValue)
    }

    /**
     * The handler built here is UploadAttachmentsHandler, not one named after this function.
     */
    suspend fun uploadFiles(
        client: CreditAuthClient,
        request: UploadFiles,
        headerValue: String = "sypi",
    ): Result<List<AttachmentResponse>> = toResult {
        UploadAttachmentsHandler(client, request, headerValue)
    }
}
