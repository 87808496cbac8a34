/*
 * Models failed responses as a closed set of exception subclasses, each carrying a message, code
 * and body, with defaults filling in a missing message and code.
 */
package com.welronor.onering.core.networking

/**
 * The private constructor lets only the nested subclasses extend this, and a null message becomes
 * DEFAULT_MESSAGE before it reaches Exception.
 */
sealed class ResponseError private constructor(message: String?, code: String?, val body: String?) : Exception(message ?: DEFAULT_MESSAGE) {
    /**
     * A null code becomes DEFAULT_CODE, so code is never null.
     */
    val code: String = code ?: DEFAULT_CODE

    class BadRequest(message: String? = null, code: String? = null, body: String? = null) : ResponseError(message, code, body)
    class Unauthorized(message: String? = null, code: String? = null, body: String? = null) : ResponseError(message, code, body)
    class NotFound(message: String? = null, code: String? = null, body: String? = null) : ResponseError(message, code, body)
    class Unprocessable(message: String? = null, code: String? = null, body: String? = null) : ResponseError(message, code, body)
    class ClientError(message: String? = null, code: String? = null, body: String? = null) : ResponseError(message, code, body)
    class ServerError(message: String? = null, code: String? = null, body: String? = null) : ResponseError(message, code, body)

    override fun toString(): String = """
        |${this::class.java}
        |code: $code
        |message: ${message}
        """.trimMargin()
}
