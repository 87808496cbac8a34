/*
 * Defines a serializable body of three strings, with accountId written under the serial name
 * cipher.accountId.
 */
package com.welronor.onering.statements

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EnrollmentRequestBody(
    @SerialName("cipher.accountId") val accountId: String,
    val accountIdType: String,
    val enrollmentType: String
)
