/*
 * Syncs a list of account registrations with the credit account-association endpoint in one call.
 * The handler maps each request to its serializable body and posts the whole list as a JSON array,
 * with a new tracking ID on each call. It decodes the reply as a list of response bodies, which a
 * private extension turns into public responses.
 */
package com.welronor.onering.accountservicing

import com.welronor.onering.core.networking.credit.CreditAuthClient
import com.welronor.onering.core.networking.credit.TrackingId
import com.welronor.onering.core.networking.credit.trackingIdHeader
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

internal object AccountRegistrationRequestHandler {

    suspend operator fun invoke(client: CreditAuthClient, request: List<AccountRegistrationRequest>): List<AccountRegistrationResponse> {
        val response = request
            .map {
                AccountRegistrationRequestBody(
                    targetAccountId = it.targetAccountId,
                    eligibleForAutoRegistration = it.eligibleForAutoRegistration,
                    registered = it.registered,
                    registeredAccountId = it.registeredAccountId,
                    transferable = it.transferable,
                    lineOfBusiness = it.lineOfBusiness
                )
            }.let {
                // The whole list goes in one request, so an empty input list still posts an empty
                // array.
                client.client.post("v1/credit/profiles/account-associations/sync") {
                    contentType(ContentType.Application.Json)
                    trackingIdHeader(TrackingId.create())
                    setBody(it)
                }.body<List<AccountRegistrationResponseBody>>()
            }

        return response.map { it.toAccountRegistrationResponse() }
    }
}

/**
 * The raw status field is rebuilt through Status.fromCode, and the other fields are copied across
 * unchanged.
 */
private fun AccountRegistrationResponseBody.toAccountRegistrationResponse() = AccountRegistrationResponse(
        code = this.code,
        message = this.message,
        status = Status.fromCode(this.status),
        enterpriseAccountId = this.enterpriseAccountId,
)
