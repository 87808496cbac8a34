/*
 * Describes the serializable payment-methods response; an absent paymentMethods field decodes as
 * an empty list.
 */
package com.welronor.onering.payments

import kotlinx.serialization.Serializable

@Serializable
data class GetPaymentMethodsResponseBody(
  val paymentMethods: List<PaymentMethod> = emptyList(),
) {

  /**
   * Only nickname and rejected may be absent, decoding as null.
   */
  @Serializable
  data class PaymentMethod(
    val bankAccountNumberLast4: String,
    val bankRoutingNumber: String,
    val id: String,
    val name: String,
    val nickname: String? = null,
    val rejected: Boolean? = null,
    val type: String,
  )
}
