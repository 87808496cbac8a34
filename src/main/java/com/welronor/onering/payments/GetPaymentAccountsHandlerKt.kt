/*
 * Converts a decoded payment-methods response into domain payment accounts, one per entry and in
 * the same order. Most fields are copied across directly; the account type and the bill-pay status
 * are derived.
 */
@file:JvmName("GetPaymentAccountsHandlerKt")

package com.welronor.onering.payments

import com.welronor.onering.core.domain.AccountType
import com.welronor.onering.core.domain.PaymentAccount

internal fun GetPaymentMethodsResponseBody.toPaymentAccounts(): List<PaymentAccount> {
    return paymentMethods.map { it.toPaymentAccount() }
}

internal fun GetPaymentMethodsResponseBody.PaymentMethod.toPaymentAccount(): PaymentAccount {

    // AccountType.valueOf throws when type matches no constant name exactly, and a null rejected
    // flag leaves billPayStatus null.
    return PaymentAccount(
        accountId = id,
        accountNumberDisplay = bankAccountNumberLast4,
        accountType = AccountType.valueOf(type),
        bankName = name,
        billPayStatus = when (rejected) {
            false -> PaymentAccount.BillPayStatus.ACTIVE
            true -> PaymentAccount.BillPayStatus.NOT_AVAILABLE
            else -> null
        },
        nickname = nickname,
        routingTransitNumber = bankRoutingNumber
    )
}
