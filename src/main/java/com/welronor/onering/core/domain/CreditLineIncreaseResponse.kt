package com.welronor.onering.core.domain

/**
 * The outcome of a credit line increase request: the amounts are US dollar text (e.g.
 * "$2,500.00"); increaseType and creditLine are null when the reply carries no decision.
 */
data class CreditLineIncreaseResponse(
    val increaseType: IncreaseType?,
    val creditLine: String?,
    val requestedLimit: String,
) {
    /** Whether the whole requested limit was granted, or only part of it. */
    enum class IncreaseType {
        FULL,
        PARTIAL,
    }
}
