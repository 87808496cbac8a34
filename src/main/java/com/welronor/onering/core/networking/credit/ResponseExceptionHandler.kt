/*
 * Converts Ktor request failures into the app's error types: all three timeout kinds become
 * NetworkError, listed 4xx and 5xx statuses become ResponseError variants carrying the response
 * text, and anything else becomes UnexpectedError.
 */
package com.welronor.onering.core.networking.credit

import com.welronor.onering.core.TAG
import com.welronor.onering.core.UnexpectedError
import com.welronor.onering.core.logging.Logging
import com.welronor.onering.core.networking.NetworkError
import com.welronor.onering.core.networking.ResponseError
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.network.sockets.SocketTimeoutException
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.request.HttpRequest

class ResponseExceptionHandler(private val logger: Logging) {
    // Logs the failure and rethrows it mapped to the app's error types
    operator fun invoke(e: Throwable, request: HttpRequest): Unit {
        logger.error(TAG, t = e)
        // Every branch throws, so invoke never returns normally despite its Unit return type.
        throw when (e) {
            is ConnectTimeoutException -> NetworkError(e.message)
            is ClientRequestException -> when (e.response.status.value) {
                // body() takes the quoted response text out of the exception message and is null
                // when there is no message.
                400 -> ResponseError.BadRequest(body = e.body())
                401 -> ResponseError.Unauthorized(body = e.body())
                403, 405, 415 -> ResponseError.ClientError(body = e.body())
                404 -> ResponseError.NotFound(body = e.body())
                422 -> ResponseError.Unprocessable(body = e.body())
                else -> UnexpectedError(e.message)
            }
            is HttpRequestTimeoutException -> NetworkError(e.message)
            is ServerResponseException -> when (e.response.status.value) {
                // Only these four server statuses count as ServerError; a 501 becomes
                // UnexpectedError.
                500, 502, 503, 504 -> ResponseError.ServerError(body = e.body())
                else -> UnexpectedError(e.message)
            }
            is SocketTimeoutException -> NetworkError(e.message)
            else -> UnexpectedError(e.message)
        }
    }
}
