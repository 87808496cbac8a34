/*
 * Builds a quick-screen acceptance post that skips the session. The user and sdp JSON objects are
 * built once from the form data at construction and reused by every request built with an
 * acceptance id.
 */
package com.obrito.plugin

import com.google.gson.JsonObject

class QuickScreenAcceptanceRequest(
    sypi: PlugInManager,
    formData: FormData
) :
    BaseRequest(sypi) {

    private val userData: JsonObject = buildUserData(formData)
    private val sdpData: JsonObject = buildSdpData(formData)

    fun buildAcceptanceRequest(acceptanceId: String): SypiRequest {
        val request = sypi.newRequest("post_quickscreen_acceptance")
        request.skipSession()
        request.addParam("acceptance_id", acceptanceId)
        request.addParam("user_data", userData)
        request.addParam("sdp", sdpData)
        return request
    }

}
