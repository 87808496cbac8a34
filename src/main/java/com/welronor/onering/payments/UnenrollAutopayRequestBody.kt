/*
 * JSON body for the autopay PUT; only accountId takes a custom wire name, and the other fields
 * keep theirs.
 */
package com.welronor.onering.payments

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UnenrollAutopayRequestBody(

    @SerialName("cipher.accountId")
    val accountId: String,

    val accountIdType: String,

    val enrollment: Boolean,
)
