package com.obrito.plugin

import com.dratara.sdk.utility.JsonTool
import com.google.gson.JsonObject

/**
 * One rewards certificate of the certificates reply. Values are in cents; status is the server's
 * text ("Available", "Redeemed", "Expired").
 */
class Certificate(json: JsonObject) {
    val id: String = JsonTool.getString(json, "certificate_id", "")
    val status: String = JsonTool.getString(json, "status", "")
    val issuedValue: Int = JsonTool.getInt(json, "issued_value", 0)
    val redeemedValue: Int = JsonTool.getInt(json, "redeemed_value", 0)
    val currentValue: Int = JsonTool.getInt(json, "current_value", issuedValue)
    val expirationDate: String = JsonTool.getString(json, "expiration_date", "")

    val isRedeemed: Boolean get() = status.equals(STATUS_REDEEMED, ignoreCase = true)

    val isExpired: Boolean get() = status.equals(STATUS_EXPIRED, ignoreCase = true)

    /**
     * Neither redeemed nor expired, and still worth something.
     */
    val isRedeemable: Boolean get() = !isRedeemed && !isExpired && currentValue > 0

    companion object {
        const val STATUS_REDEEMED = "Redeemed"
        const val STATUS_EXPIRED = "Expired"
    }
}
