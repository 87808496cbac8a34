/*
 * Gives credit clients helpers that build and run GET and POST requests and submit URL-encoded
 * forms through client, each returning the raw HttpResponse.
 */
package com.welronor.onering.core.networking.credit

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.forms.submitForm
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.http.Parameters

abstract class CreditAnonClient(
    override val settings: CreditClientSettings
) : CreditClient {

    suspend inline fun get(url: String, block: HttpRequestBuilder.() -> Unit = {}): HttpResponse {
        val requestBuilder = HttpRequestBuilder().apply {
            url(url)
            block()
            // Method is set after block runs, so a block that changes it is overridden, while a
            // block can still replace the URL set just before it.
            method = HttpMethod.Get
        }
        return HttpStatement(requestBuilder, client).execute()
    }

    suspend inline fun post(url: String, block: HttpRequestBuilder.() -> Unit = {}): HttpResponse {
        val requestBuilder = HttpRequestBuilder().apply {
            url(url)
            block()
            method = HttpMethod.Post
        }
        return HttpStatement(requestBuilder, client).execute()
    }

    suspend fun submitForm(
        url: String,
        formParameters: Parameters,
        block: HttpRequestBuilder.() -> Unit = {}
    ): HttpResponse = client.submitForm(
        url = url,
        formParameters = formParameters,
        encodeInQuery = false,
        block = block
    )

}
