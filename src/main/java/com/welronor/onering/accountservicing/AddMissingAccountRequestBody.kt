/*
 * Serializable request body for adding a missing account, carrying the account number, SSN and
 * date of birth under "cipher."-prefixed JSON keys.
 */
package com.welronor.onering.accountservicing

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class AddMissingAccountRequestBody(
  @SerialName("cipher.accountNumber")
  val accountNumber: String,
  @SerialName("cipher.ssn")
  val ssn: String,
  @SerialName("cipher.dateOfBirth")
  val dateOfBirth: String,
)
