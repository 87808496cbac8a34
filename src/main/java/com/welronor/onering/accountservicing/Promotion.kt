/*
 * Describes a promotion's purchase, balance, interest and dates; every field defaults to null, so
 * any may be absent.
 */
package com.welronor.onering.accountservicing

import com.welronor.onering.core.domain.Amount
import java.time.LocalDate

data class Promotion(
    val active: Boolean? = null,
    val description: String? = null,
    val purchaseAmount: Amount? = null,
    val expirationDate: LocalDate? = null,
    val purchaseDate: LocalDate? = null,
    val remainingBalance: Amount? = null,
    val unbilledInterest: Amount? = null,
)
