/*
 * Sends a credit-limit-increase request to the credit service and turns the reply into a
 * CreditLineIncreaseResponse. The invoke call posts a JSON body with a fresh tracking header and
 * maps the success body through toCreditLineIncreaseResponse. A 422 reply is decoded for its first
 * business error code, which IncreaseError turns into the ResponseError.Unprocessable that gets
 * thrown.
 */
package com.welronor.onering.creditline

import com.welronor.onering.core.domain.CreditLineIncreaseResponse
import com.welronor.onering.core.networking.ResponseError
import com.welronor.onering.core.networking.credit.CreditAuthClient
import com.welronor.onering.core.networking.credit.TrackingId
import com.welronor.onering.core.networking.credit.trackingIdHeader
import com.welronor.onering.core.toUSD
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.json.Json

private const val PATH = "/v1/credit/accounts/management/credit-limit-increase"

/**
 * Unknown fields in a 422 body are skipped, and any other decode failure is caught below and
 * treated as a missing code.
 */
private val json = Json { ignoreUnknownKeys = true }

internal object IncreaseCreditLineHandler {
    /**
     * Posts the request; a 422 is rethrown as the IncreaseError of its first business error code.
     */
    suspend operator fun invoke(
        client: CreditAuthClient,
        request: IncreaseCreditLine,
    ): CreditLineIncreaseResponse = try {
        client.client.post(PATH) {
            contentType(ContentType.Application.Json)
            // Each call gets its own new tracking ID, so no two calls share one.
            trackingIdHeader(TrackingId.create())
            setBody(
                CreditLimitChangeRequestBody(
                    accountId = request.accountId.value,
                    accountIdType = request.accountIdType.value,
                    income = request.income,
                    requestedLimit = request.requestedLimit.toInt(),
                )
            )
        }.body<CreditLimitChangeResponseBody>().toCreditLineIncreaseResponse()
    } catch (unprocessable: ResponseError.Unprocessable) {
        // A null body, JSON that cannot be parsed, an empty businessErrors list or a null code all
        // give a null code here.
        val code = unprocessable.body
            ?.let { runCatching { json.decodeFromString<UnprocessableResponseBody>(it) }.getOrNull() }
            ?.businessErrors?.firstOrNull()?.code
        // A null code becomes an empty string, which IncreaseError rejects with a plain
        // Unprocessable. For example, "600020" throws an Unprocessable that carries DECLINE's
        // message.
        throw IncreaseError(code.orEmpty())
    }
}

/**
 * A null fullApproval gives a null increaseType and a null creditLimit gives a null creditLine.
 * requestLimit must be present, or the non-null assertion throws.
 */
internal fun CreditLimitChangeResponseBody.toCreditLineIncreaseResponse(): CreditLineIncreaseResponse =
    CreditLineIncreaseResponse(
        increaseType = when (fullApproval) {
            null -> null
            true -> CreditLineIncreaseResponse.IncreaseType.FULL
            false -> CreditLineIncreaseResponse.IncreaseType.PARTIAL
        },
        creditLine = creditLimit?.toUSD(),
        requestedLimit = requestLimit!!.toUSD(),
    )
