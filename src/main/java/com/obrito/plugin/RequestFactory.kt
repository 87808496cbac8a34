package com.obrito.plugin

/**
 * Builds the rewards load requests of [RewardsController]: the balance (always sent), the
 * certificates (certificate mode only) and the partner loyalty balance (Sam's programs only).
 *
 * Replies read by [Rewards]: the balance one holds `current_balance` (cents) and, for cash back,
 * `yearly_cash_back_total`, `prev_redeemed` and `categories[]`; the certificates one holds
 * `certificates[]`; the loyalty one holds `balance`.
 */
object RequestFactory {

    fun buildRewardsBalanceRequest(): SypiRequest {
        val request = SypiRequest("rewards_balance")
        request.setAccountScope()
        request.addAuthHeaders()
        return request
    }

    fun buildRewardsCertificatesRequest(): SypiRequest {
        val request = SypiRequest("rewards_certificates")
        request.setAccountScope()
        request.addAuthHeaders()
        return request
    }

    fun buildLoyaltyRequest(partnerId: String): SypiRequest {
        val request = SypiRequest("loyalty_balance")
        request.setAccountScope()
        request.addAuthHeaders()
        request.addParam("partner_id", partnerId)
        return request
    }
}
