package com.welronor.onering.transactiondisputes

import kotlinx.serialization.Serializable

/**
 * Tells whether each uploaded file was accepted: fileUploaded is set along with an operationId,
 * and when the upload fails the status may be null and the error object holds the details.
 */
@Serializable
data class AttachmentResponseResponseBody(
    val attachments: List<Attachment>
) {
    /**
     * status and error may be null, but with no defaults their keys must still appear in the JSON.
     */
    @Serializable
    data class Attachment(
        val status: Int?,
        val operationId: String,
        val fileUploaded: Boolean,
        val error: AttachmentResponseError?
    ) {
        /**
         * A missing debugInfo decodes as an empty map; businessError, having no default, must be
         * present.
         */
        @Serializable
        data class AttachmentResponseError(
            val code: String,
            val message: String,
            val trackingId: String,
            val documentationUrl: String,
            val remediationInfo: String,
            val transient: Boolean,
            val debugInfo: Map<String, String> = mapOf(),
            val businessError: List<BusinessError>?
        ) {
            @Serializable
            data class BusinessError(
                val code: String,
                val message: String
            )
        }
    }
}
