package com.obrito.plugin

import com.dratara.sdk.utility.JsonTool
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * The user's rewards, parsed from the balance reply and, in certificate mode, the certificates
 * reply. Amounts are in cents.
 */
class Rewards @JvmOverloads constructor(balances: JsonObject, certificatesJson: JsonObject? = null) {

    val currentBalance: Int = balances.get("current_balance").asInt

    /**
     * The balance less what is already being redeemed; the current balance when the server sends
     * no pending amount.
     */
    val correctedBalance: Int = currentBalance - JsonTool.getInt(balances, "pending_redemptions", 0)

    val yearlyCashBackTotal: Int = JsonTool.getInt(balances, "yearly_cash_back_total", 0)

    val prevRedeemed: Int = JsonTool.getInt(balances, "prev_redeemed", 0)

    val nextRewardThreshold: Int = JsonTool.getInt(balances, "next_reward_threshold", 0)

    /** Whether the balance is redeemed automatically as statement credits. */
    val autoRedeem: Boolean = JsonTool.getBoolean(balances, "auto_redeem", false)

    val categories: List<Category> = objects(balances, "categories").map { Category(it) }

    private val certificates: List<Certificate> =
        certificatesJson?.let { json -> objects(json, "certificates").map { Certificate(it) } } ?: emptyList()

    val redeemableCertificates: List<Certificate> = certificates.filter { it.isRedeemable }

    val redeemedCertificates: List<Certificate> = certificates.filter { it.isRedeemed }

    val expiredCertificates: List<Certificate> = certificates.filter { it.isExpired }

    private companion object {
        fun objects(json: JsonObject, key: String): List<JsonObject> =
            JsonTool.getJsonArray(json, key)
                ?.filter(JsonElement::isJsonObject)
                ?.map(JsonElement::getAsJsonObject)
                ?: emptyList()
    }
}
