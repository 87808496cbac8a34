/*
 * Asks the server whether one payment instrument may be activated and turns an allowed answer into
 * a CardActivation. createResult stores the instrument's reference id before fetching, because
 * configureRequest reads that lateinit field and it has no value until then.
 */
package com.obrito.plugin

import com.google.gson.JsonObject
import com.dratara.sdk.utility.JsonTool
import com.obrito.plugin.model.Account

internal class CardActivationRule(
    private val ctx: SypiContext
) : ApiRequestBase(ctx) {

    companion object {
        private const val ALLOWED = "allowed"
    }

    override val requestType = "card_activation_allowed"

    lateinit var paymentInstrumentRefId: String

    public override fun configureRequest(request: SypiRequest) {
        with(request) {
            markProfileIdPending()
            addParam("payment_instrument_reference_id", paymentInstrumentRefId)
        }
    }

    fun createResult(instrument: Account): CardActivation? {
        // Returns null with no request sent unless the instrument needs activation or has multiple
        // presentation instruments.
        if (!instrument.isCardActivationRequired && !instrument.isMultiPresentationInstruments) return null
        paymentInstrumentRefId = instrument.paymentInstrumentRefId
        val response = fetchResponse()
        return handleResponse(response)
    }

    override fun handleResponse(response: ApiResponse?): CardActivation? {
        val json: JsonObject? = response!!.getRawJson()
        if (json != null) {
            if (isSuccessResponse(response)) {
                // A missing "allowed" field counts as false, so the method returns null.
                val allowed: Boolean = JsonTool.getBoolean(json, ALLOWED, false)
                if (allowed) return CardActivation(json)
            }
        }
        return null
    }

    private fun isSuccessResponse(response: ApiResponse): Boolean {
        val statusCode: Int = response.getStatusCodeValue().toInt()
        // Accepts status codes 200 through 300 inclusive.
        return statusCode in 200..300
    }
}
