package com.welronor.onering.accountservicing

import com.welronor.onering.core.domain.Amount

import java.time.LocalDate

/**
 * Transform the network response for promotions into a list of Promotion classes
 */
internal fun PromosResponseBody.toPromosList() = promotions.map { promo ->
    Promotion(
        active = promo.active,
        description = promo.description,
        purchaseAmount = promo.purchaseAmount?.let { Amount(it) },
        expirationDate = promo.expirationDate?.let { LocalDate.parse(it) },
        purchaseDate = promo.purchaseDate?.let { LocalDate.parse(it) },
        remainingBalance = promo.remainingBalance?.let { Amount(it) },
        unbilledInterest = promo.unbilledInterest?.let { Amount(it) },
    )
}
