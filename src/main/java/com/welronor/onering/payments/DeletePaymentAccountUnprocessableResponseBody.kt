/*
 * Decodes the delete's unprocessable response body; a missing businessErrors list defaults to
 * empty, and each code may be null.
 */
package com.welronor.onering.payments

import kotlinx.serialization.Serializable

@Serializable
internal data class DeletePaymentAccountUnprocessableResponseBody(
  val businessErrors: List<BusinessError> = emptyList(),
) {

  @Serializable
  data class BusinessError(val code: String?)
}
