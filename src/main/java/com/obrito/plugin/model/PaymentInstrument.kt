package com.obrito.plugin.model

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.dratara.sdk.utility.JsonTool
import kotlin.jvm.JvmStatic

/**
 * Payment instrument information.
 */
data class PaymentInstrument(val firstName: String, val lastName: String, val type: String, val referenceId: String, val last4: String, val frozen: Boolean, val isAuthorizedUser: Boolean)  {

    /**
     * Missing string fields become empty strings, and missing flags default to false.
     */
    constructor(jsonObject: JsonObject) : this(
        firstName = JsonTool.getStringOrEmpty(jsonObject, "first_name"),
        lastName = JsonTool.getStringOrEmpty(jsonObject, "last_name"),
        type = JsonTool.getStringOrEmpty(jsonObject, "payment_instrument_type"),
        referenceId = JsonTool.getStringOrEmpty(jsonObject, "payment_instrument_reference_id"),
        last4 = JsonTool.getStringOrEmpty(jsonObject, "payment_instrument_last4"),
        frozen = JsonTool.getBoolean(jsonObject, "customer_frozen", false),
        isAuthorizedUser = JsonTool.getBoolean(jsonObject, "authorized_user", false)
    ) {
    }

    companion object {

        /**
         * Helper that looks at the JSON array of payment instruments for a set account and finds the physical card.
         *
         * @param jsonArray The payment instruments data.
         * @param frozen The frozen flag used for the empty fallback payment instrument.
         * @return A physical card payment instrument if available otherwise an invalid payment instrument with empty data.
         */
        @JvmStatic
        fun findPaymentInstrument(jsonArray: JsonArray?, frozen: Boolean): PaymentInstrument {
            // The first element that is a physical card not held by an authorized user wins. Every
            // element must be a JSON object.
            jsonArray?.forEach {
                val paymentInstrument = PaymentInstrument(it.asJsonObject)
                if ("PHYSICAL_CARD" == paymentInstrument.type && !paymentInstrument.isAuthorizedUser) {
                    return paymentInstrument
                }
            }
            // Used when the array is null, empty or has no match. All strings are empty, and only
            // the frozen flag comes from the caller.
            return PaymentInstrument("", "", "",  "",  "", frozen, false)
        }

    }
}
