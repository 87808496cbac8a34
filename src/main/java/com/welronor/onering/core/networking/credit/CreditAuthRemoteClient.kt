/*
 * Builds the Android-engine Ktor client for credit auth calls, configuring it entirely from the
 * given CreditClientSettings and bearer token. Request failures go to ResponseExceptionHandler,
 * which logs them and rethrows them as the app's error types.
 */
package com.welronor.onering.core.networking.credit

import com.welronor.onering.core.logging.Loggable
import com.welronor.onering.core.logging.Logging
import com.welronor.onering.core.networking.domain.BearerToken
import io.ktor.client.HttpClient
import io.ktor.client.engine.android.Android
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.headers

class CreditAuthRemoteClient(
    override val logger: Logging,
    settings: CreditClientSettings,
    override val token: BearerToken
) : CreditAuthClient(settings), Loggable {

    override val client = HttpClient(Android) {
        bearerAuth(token)
        jsonRequest()
        jsonResponse()
        // The handler shares this client's logger, so every failure is logged there before it is
        // replaced.
        exceptionHandler(ResponseExceptionHandler(logger)::invoke)
        // A proxy is set only when one is configured; null leaves it unset.
        settings.proxy?.let { proxy(it) }
        correlationIdHeader(settings.correlationId)
        defaultHost(settings.hostname)
        https()
        connectTimeout(settings.connectTimeout)
        requestTimeout(settings.requestTimeout)
        socketTimeout(settings.socketTimeout)
        defaultRequest {
            headers {
                append("User-Agent", settings.userAgent)
            }
        }
    }
}
