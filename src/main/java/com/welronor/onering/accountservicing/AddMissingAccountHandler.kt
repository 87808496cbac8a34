/*
 * Sends the add-missing-account call through the credit client, with a new tracking id header and
 * the account id type as a query parameter, and converts a 422 reply into an error that carries a
 * business code.
 */
package com.welronor.onering.accountservicing

import com.welronor.onering.core.domain.AccountIdType
import com.welronor.onering.core.networking.ResponseError
import com.welronor.onering.core.networking.credit.CreditAuthClient
import com.welronor.onering.core.networking.credit.TrackingId
import com.welronor.onering.core.networking.credit.accountIdTypeParameter
import com.welronor.onering.core.networking.credit.trackingIdHeader
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.json.Json

/**
 * Ignores unknown keys, so extra fields in an error body do not stop the code from being read.
 */
private val json = Json { ignoreUnknownKeys = true }

internal object AddMissingAccountHandler {
    /**
     * Adds an account the profile is missing. A 422 is rethrown as the AddAccountError of its
     * first business error code.
     */
    suspend operator fun invoke(client: CreditAuthClient, request: AddMissingAccountRequest) {
        // Only Unprocessable is caught; any other failure of the post reaches the caller
        // unchanged.
        try {
            client.client.post(Url.Path.ADD_MISSING_ACCOUNT) {
                contentType(ContentType.Application.Json)
                // A fresh tracking id on every call.
                trackingIdHeader(TrackingId.create())
                // The kind of identifier the account number is, e.g. syfIdentifier.
                accountIdTypeParameter(AccountIdType(request.accountIdType.value))
                // Account number, SSN and date of birth travel in the JSON body, not in the URL.
                setBody(
                    AddMissingAccountRequestBody(
                        accountNumber = request.accountNumber,
                        ssn = request.ssn,
                        dateOfBirth = request.dateOfBirth,
                    )
                )
            }
        } catch (unprocessable: ResponseError.Unprocessable) {
            // A missing body, a body that does not decode, or an empty error list all give a null
            // code.
            val code = unprocessable.body
                ?.let { runCatching { json.decodeFromString<UnprocessableResponseBody>(it) }.getOrNull() }
                ?.businessErrors?.firstOrNull()?.code
            // With no code the error carries an empty string.
            throw AddAccountError(code.orEmpty())
        }
    }
}
