/*
 * Exception that carries only a possibly null message, with no cause or code.
 */
package com.welronor.onering.core.networking

class NetworkError(message: String?) : Exception(message)
