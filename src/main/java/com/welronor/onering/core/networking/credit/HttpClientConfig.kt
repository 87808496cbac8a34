@file:JvmName("HttpClientConfigKt")

package com.welronor.onering.core.networking.credit

import com.welronor.onering.core.networking.domain.BearerToken
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.engine.ProxyBuilder
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.HttpRequest
import io.ktor.client.request.header
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.URLProtocol
import io.ktor.http.Url
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import kotlin.time.Duration

private const val HEADER_CORRELATION_ID = "X-Correlation-ID"

/** The JSON format of request and response bodies; fields the classes don't hold are skipped. */
private val jsonFormat = Json {
    ignoreUnknownKeys = true
    explicitNulls = false
}

/** Request bodies are sent as JSON. */
fun HttpClientConfig<*>.jsonRequest() {
    install(ContentNegotiation) { json(jsonFormat) }
    defaultRequest { contentType(ContentType.Application.Json) }
}

/** Response bodies are read as JSON. */
fun HttpClientConfig<*>.jsonResponse() {
    install(ContentNegotiation) { json(jsonFormat) }
}

/** Non-2xx responses and transport failures go to the handler, which maps them to errors. */
fun HttpClientConfig<*>.exceptionHandler(handler: (Throwable, HttpRequest) -> Unit) {
    expectSuccess = true
    HttpResponseValidator {
        handleResponseExceptionWithRequest { cause, request -> handler(cause, request) }
    }
}

/** Routes every request through the HTTP proxy at the given URL. */
fun <T : HttpClientEngineConfig> HttpClientConfig<T>.proxy(url: String) {
    engine { proxy = ProxyBuilder.http(Url(url)) }
}

fun HttpClientConfig<*>.correlationIdHeader(correlationId: String) {
    defaultRequest { header(HEADER_CORRELATION_ID, correlationId) }
}

/** Relative paths resolve against this host ("name" or "name:port"). */
fun HttpClientConfig<*>.defaultHost(hostname: String) {
    defaultRequest {
        url {
            host = hostname.substringBefore(':')
            hostname.substringAfter(':', "").toIntOrNull()?.let { port = it }
        }
    }
}

fun HttpClientConfig<*>.https() {
    defaultRequest { url { protocol = URLProtocol.HTTPS } }
}

fun HttpClientConfig<*>.connectTimeout(timeout: Duration) {
    install(HttpTimeout) { connectTimeoutMillis = timeout.inWholeMilliseconds }
}

fun HttpClientConfig<*>.requestTimeout(timeout: Duration) {
    install(HttpTimeout) { requestTimeoutMillis = timeout.inWholeMilliseconds }
}

fun HttpClientConfig<*>.socketTimeout(timeout: Duration) {
    install(HttpTimeout) { socketTimeoutMillis = timeout.inWholeMilliseconds }
}

fun HttpClientConfig<*>.bearerAuth(token: BearerToken) {
    defaultRequest { header(HttpHeaders.Authorization, "Bearer ${token.accessToken}") }
}
