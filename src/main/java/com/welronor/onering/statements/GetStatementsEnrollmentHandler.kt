/*
 * Fetches an account's e-statement enrollment over the credit client and maps it into a
 * StatementsEnrollment. The request carries a new tracking id and the account's id and id type. A
 * 422 response is caught and replaced by an error built from the first business error code in its
 * body.
 */
package com.welronor.onering.statements

import com.welronor.onering.core.domain.Account
import com.welronor.onering.core.domain.AccountId
import com.welronor.onering.core.domain.AccountIdType
import com.welronor.onering.core.domain.EStatementEnrollmentType
import com.welronor.onering.core.domain.StatementsEnrollment
import com.welronor.onering.core.networking.ResponseError
import com.welronor.onering.core.networking.credit.CreditAuthClient
import com.welronor.onering.core.networking.credit.TrackingId
import com.welronor.onering.core.networking.credit.accountIdParameter
import com.welronor.onering.core.networking.credit.accountIdTypeParameter
import com.welronor.onering.core.networking.credit.trackingIdHeader
import io.ktor.client.call.body
import io.ktor.client.request.get
import kotlinx.serialization.json.Json

/**
 * Lenient decoder for the 422 body: unknown keys are skipped, so extra fields in the error payload
 * do not make decoding fail.
 */
private val json = Json { ignoreUnknownKeys = true }

internal object GetStatementsEnrollmentHandler {
    /**
     * The account's statement delivery and the deliveries it may choose. A 422 is rethrown with
     * the GetStatementsEnrollmentError of its first business error code.
     */
    suspend operator fun invoke(client: CreditAuthClient, account: Account): StatementsEnrollment = try {
        client.client.get(Url.Path.ENROLL) {
            trackingIdHeader(TrackingId.create())
            accountIdParameter(AccountId(account.id))
            accountIdTypeParameter(AccountIdType(account.idType))
        }.body<StatementsEnrollmentResponseBody>().toStatementsEnrollment()
    } catch (unprocessable: ResponseError.Unprocessable) {
        // No body, a body that fails to decode, or no business errors all give an empty code
        // instead of throwing, so the original 422 is replaced in every case.
        val error = GetStatementsEnrollmentError.fromCode(
            unprocessable.body
                ?.let { runCatching { json.decodeFromString<GetStatementsEnrollmentUnprocessableResponseBody>(it) }.getOrNull() }
                ?.businessErrors?.firstOrNull()?.code.orEmpty()
        )
        // Only 422 is caught here; other response errors pass through unchanged.
        throw ResponseError.Unprocessable(error.msg, error.name)
    }
}

/**
 * Enum names must match exactly, because valueOf throws IllegalArgumentException for any name not
 * in EStatementEnrollmentType.
 */
internal fun StatementsEnrollmentResponseBody.toStatementsEnrollment(): StatementsEnrollment {
    return StatementsEnrollment(
        enrollmentType = EStatementEnrollmentType.valueOf(
            value = this.enrollmentType,
        ),
        availableEnrollmentTypes = this
            .availableEnrollmentTypes
            .map { enrollmentTypeResponse ->
                EStatementEnrollmentType.valueOf(enrollmentTypeResponse.name)
            },
    )
}
