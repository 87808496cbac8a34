/*
 * Holds a card's payment instrument reference id and its last four digits. It can be built
 * directly or from a JSON object, where each missing field takes whatever
 * JsonTool.getStringOrEmpty returns. Equality, hashing and the printed form all use both fields.
 */
package com.obrito.plugin

import com.google.gson.JsonObject
import com.dratara.sdk.utility.JsonTool

internal class ActivationCard(val paymentInstrumentReferenceId: String,
                              val last4: String) {

    internal constructor(src: JsonObject) : this (
            paymentInstrumentReferenceId = JsonTool.getStringOrEmpty(src, "payment_instrument_reference_id"),
            last4 = JsonTool.getStringOrEmpty(src, "last_4")
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ActivationCard) return false

        if (paymentInstrumentReferenceId != other.paymentInstrumentReferenceId) return false
        if (last4 != other.last4) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashes the fields in the same order that equals compares them, so equal cards always
        // hash equally.
        var result = paymentInstrumentReferenceId.hashCode()
        result = 31 * result + last4.hashCode()
        return result
    }

    override fun toString(): String {
        return "ActivationCard(paymentInstrumentReferenceId=$paymentInstrumentReferenceId, last4=$last4)"
    }

}
