package com.obrito.plugin

internal abstract class ApiRequestBase(protected val sypi: SypiContext) {

    fun createRequest(): ApiRequest = sypi.newRequest(requestType)

    fun fetchResponse(): ApiResponse {
        val request = createRequest()
        configureRequest(request)
        return request.blockAndGetSyfResponse()
    }

    fun processResponse(): Any? = handleResponse(fetchResponse())

    abstract fun configureRequest(request: ApiRequest)

    abstract val requestType: String

    abstract fun handleResponse(response: ApiResponse?): Any?
}
