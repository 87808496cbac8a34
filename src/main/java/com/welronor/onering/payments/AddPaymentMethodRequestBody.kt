/*
 * Request body for adding a bank-account payment method; kotlinx.serialization writes the account
 * ID, account number and routing number under the "cipher."-prefixed JSON keys named in
 * @SerialName, and the other fields under their property names.
 */
package com.welronor.onering.payments

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AddPaymentMethodRequestBody(
    @SerialName("cipher.accountId") val accountId: String,
    val accountIdType: String,
    val paymentMethod: PaymentMethod,
) {
    @Serializable
    data class PaymentMethod(
        @SerialName("cipher.bankAccountNumber") val accountNumber: String,
        @SerialName("cipher.bankRoutingNumber") val routingNumber: String,
        val type: String,
        val nickname: String?,
    )
}
