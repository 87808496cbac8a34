/*
 * Immutable bank-account value holding identifiers, display number, bank details and an optional
 * nickname.
 */
package com.welronor.onering.core.domain

data class PaymentAccount(
    val accountId: String,
    val accountNumberDisplay: String,
    val accountType: AccountType,
    val bankName: String,
    val billPayStatus: BillPayStatus? = null,
    val nickname: String? = null,
    val routingTransitNumber: String,
) {
    /**
     * A null billPayStatus means no status was given, which differs from NOT_AVAILABLE.
     */
    enum class BillPayStatus {
        ACTIVE,
        NOT_AVAILABLE,
    }

    companion object
}
