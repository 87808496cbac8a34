/*
 * Builds the Android-engine Ktor client for anonymous credit calls, applying JSON handling, a
 * logger-backed response exception handler, an optional proxy, a correlation ID header, default
 * host, HTTPS, three timeouts and a User-Agent, all taken from the settings.
 */
package com.welronor.onering.core.networking.credit

import com.welronor.onering.core.logging.Loggable
import com.welronor.onering.core.logging.Logging
import io.ktor.client.HttpClient
import io.ktor.client.engine.android.Android
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.headers
import io.ktor.http.HttpHeaders

/**
 * Anonymous HTTP client for the credit service.
 */
class CreditAnonRemoteClient(override val logger: Logging, settings: CreditClientSettings) : CreditAnonClient(settings), Loggable {

    /**
     * JSON-capable HTTP client configured from the client settings.
     */
    override val client = HttpClient(Android) {
        jsonRequest()
        jsonResponse()
        exceptionHandler(ResponseExceptionHandler(logger)::invoke)
        // When settings.proxy is null this step is skipped.
        settings.proxy?.let { proxy(it) }
        correlationIdHeader(settings.correlationId)
        defaultHost(settings.hostname)
        https()
        connectTimeout(settings.connectTimeout)
        requestTimeout(settings.requestTimeout)
        socketTimeout(settings.socketTimeout)
        // Appends the configured User-Agent to each request as a default.
        defaultRequest {
            headers {
                append(HttpHeaders.UserAgent, settings.userAgent)
            }
        }
    }
}
