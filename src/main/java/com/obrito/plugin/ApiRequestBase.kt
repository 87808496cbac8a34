/*
 * Runs one API call in a fixed order. fetchResponse builds a request of the subclass's
 * requestType, lets configureRequest fill it, then blocks for the reply. processResponse hands
 * that reply to handleResponse.
 */
package com.obrito.plugin

internal abstract class ApiRequestBase(protected val sypi: SypiContext) {

    fun createRequest(): SypiRequest = sypi.newRequest(requestType)

    fun fetchResponse(): ApiResponse {
        val request = createRequest()
        configureRequest(request)
        return request.blockAndGetSyfResponse()
    }

    fun processResponse(): Any? = handleResponse(fetchResponse())

    abstract fun configureRequest(request: SypiRequest)

    abstract val requestType: String

    abstract fun handleResponse(response: ApiResponse?): Any?
}
