package com.welronor.onering.creditline

import com.welronor.onering.core.domain.CreditLineIncreaseResponse
import com.welronor.onering.core.toUSD

private const val PATH = "/v1/credit/accounts/management/credit-limit-increase"

/**
 * A missing requestLimit throws NullPointerException, while a missing creditLimit only leaves
 * creditLine null.
 */
internal fun CreditLimitChangeResponseBody.toCreditLineIncreaseResponse(): CreditLineIncreaseResponse =
    CreditLineIncreaseResponse(
        increaseType = when (fullApproval) {
            // No approval flag means no increase type is reported.
            null -> null
            true -> CreditLineIncreaseResponse.IncreaseType.FULL
            false -> CreditLineIncreaseResponse.IncreaseType.PARTIAL
        },
        creditLine = creditLimit?.toUSD(),
        requestedLimit = requestLimit!!.toUSD(),
    )
