package com.welronor.onering.core.networking.credit

import com.welronor.onering.core.networking.app.BearerAuth
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.forms.submitForm
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.http.Parameters

/**
 * Authenticated HTTP client for the credit service.
 */
abstract class CreditAuthClient(override val settings: CreditClientSettings) : CreditClient, BearerAuth {

    /**
     * Sends a DELETE request to the specified [url]. For additional configuration, use the [block] parameter.
     */
    suspend inline fun delete(url: String, block: HttpRequestBuilder.() -> Unit = {}): HttpResponse =
        HttpStatement(HttpRequestBuilder().apply {
            // The method is set only after block runs, so a method chosen inside block is always
            // replaced with DELETE.
            url(url)
            // block runs after url(url), so it can adjust or replace the URL and add headers or a
            // body.
            block()
        }.apply { method = HttpMethod.Delete }, client).execute()

    /**
     * Sends a GET request to the specified [url]. For additional configuration, use the [block] parameter.
     */
    suspend inline fun get(url: String, block: HttpRequestBuilder.() -> Unit = {}): HttpResponse =
        HttpStatement(HttpRequestBuilder().apply {
            // As with delete, GET is forced after block, so block cannot change the method.
            url(url)
            block()
        }.apply { method = HttpMethod.Get }, client).execute()

    /**
     * Sends a POST request to the specified [url]. For additional configuration, use the [block] parameter.
     */
    suspend inline fun post(url: String, block: HttpRequestBuilder.() -> Unit = {}): HttpResponse =
        HttpStatement(HttpRequestBuilder().apply {
            // POST is forced after block; any request body must be set inside block.
            url(url)
            block()
        }.apply { method = HttpMethod.Post }, client).execute()

    /**
     * Sends a PUT request to the specified [url]. For additional configuration, use the [block] parameter.
     */
    suspend inline fun put(url: String, block: HttpRequestBuilder.() -> Unit = {}): HttpResponse =
        HttpStatement(HttpRequestBuilder().apply {
            // PUT is forced after block, overriding any method set there.
            url(url)
            block()
        }.apply { method = HttpMethod.Put }, client).execute()

    /**
     * Sends a PATCH request to the specified [url]. For additional configuration, use the [block] parameter.
     */
    suspend inline fun patch(url: String, block: HttpRequestBuilder.() -> Unit = {}): HttpResponse =
        HttpStatement(HttpRequestBuilder().apply {
            // PATCH is forced after block, overriding any method set there.
            url(url)
            block()
        }.apply { method = HttpMethod.Patch }, client).execute()

    /**
     * Submits parameters encoded as x-www-urlencoded.
     */
    suspend fun submitForm(url: String, formParameters: Parameters,
                           block: HttpRequestBuilder.() -> Unit = {}): HttpResponse =
        client.submitForm(url, formParameters, block = block)
}
