/*
 * Serializable JSON body that pairs a list of file attachments with the account, transaction and
 * dispute case they belong to.
 */
package com.welronor.onering.transactiondisputes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UploadFilesRequestBody(
    @SerialName("cipher.accountId")
    val accountId: String,
    val accountIdType: String,
    val transactionId: String,
    val caseId: String,
    val attachments: List<Attachment>
) {

    @Serializable
    data class Attachment(
        val operationId: String,
        val content: String,
        val name: String,
        val type: String
    )
}
