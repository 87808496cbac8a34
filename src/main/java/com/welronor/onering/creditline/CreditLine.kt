package com.welronor.onering.creditline

import com.welronor.onering.core.domain.CreditLineIncreaseResponse
import com.welronor.onering.core.networking.credit.CreditAuthClient
import com.welronor.onering.core.toResult

/** Operations on credit lines. */
public object CreditLine {
    /**
     * Submits a request to increase the credit limit of an account.
     */
    public suspend fun increaseCreditLine(
        client: CreditAuthClient,
        request: IncreaseCreditLine,
    ): Result<CreditLineIncreaseResponse> = toResult {
        // The handler is created inside toResult, which produces the Result handed back to
        // callers.
        IncreaseCreditLineHandler(client, request)
    }
}
