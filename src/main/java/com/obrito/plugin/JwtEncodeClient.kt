package com.obrito.plugin

import com.google.gson.JsonObject
import com.obrito.plugin.model.JwtEncodeResponse

class JwtEncodeClient(private val sypi: SypiContext) {

    /**
     * Creates a "jwt_encode" request whose data holds the given subject.
     * The request can still be changed before it is sent.
     *
     * @return the request, not yet sent
     */
    fun newJwtEncodeRequest(subject: String): SypiRequest {
        val request = sypi.newRequest("jwt_encode")
        request.markProfileIdPending()
        val data = JsonObject()
        data.addProperty("subject", subject)
        request.addParam("data", data)
        return request
    }

    /**
     * Blocks until the server answers, then wraps that response.
     */
    fun encodeJwt(subject: String): JwtEncodeResponse {
        val response = newJwtEncodeRequest(subject).blockAndGetSyfResponse()
        return JwtEncodeResponse(response)
    }
}
