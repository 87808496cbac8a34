/*
 * Fetches one statement's raw bytes through the client's submitForm helper. The account id, the id
 * type and the access token go in as form fields, and the statement date is added as a URL path
 * segment.
 */
package com.welronor.onering.statements

import com.welronor.onering.core.networking.credit.CreditAuthClient

import io.ktor.client.call.body
import io.ktor.client.request.headers
import io.ktor.http.ContentType
import io.ktor.http.Parameters
import io.ktor.http.appendPathSegments
import io.ktor.http.contentType

object GetStatementByDateHandler {
    suspend operator fun invoke(
        client: CreditAuthClient,
        request: GetStatementByDate
    ): ByteArray {
        return client.submitForm(
            "v1/credit/accounts/statements",
            Parameters.build {
                append("cipher.accountId", request.account.id)
                append("accountIdType", request.account.idType)
                // The client token must be set before this call, or the `!!` throws a
                // NullPointerException.
                append("authorization", client.token!!.accessToken)
            }
        ) {
            headers {
                contentType(ContentType.Application.Json)
                // This appends the date after the base path, giving
                // v1/credit/accounts/statements/{statementDate}.
                url.appendPathSegments(
                    request.statementDate
                )
                // The statementInsert header is omitted entirely when it is null.
                request.statementInsert?.let {
                    append("statementInsert", it)
                }
            }
        }.body()
    }
}
