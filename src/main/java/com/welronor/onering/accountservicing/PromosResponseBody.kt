/*
 * Kotlinx serialization models for a promotions payload, which holds a required list of
 * promotions.
 */
package com.welronor.onering.accountservicing

import kotlinx.serialization.Serializable

@Serializable
data class PromosResponseBody(
    val promotions: List<Promotion>,
) {
    @Serializable
    data class Promotion(
        val active: Boolean?,
        val description: String?,
        val purchaseAmount: String?,
        val expirationDate: String?,
        val purchaseDate: String?,
        val remainingBalance: String?,
        val unbilledInterest: String?,
    )
}
