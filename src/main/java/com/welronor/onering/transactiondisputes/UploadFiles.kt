/*
 * Holds an upload request for a disputed transaction and refuses to construct when its files
 * together exceed 5 MB. Each attachment pairs a File with one of a fixed set of types, and a type
 * can be parsed from text.
 */
package com.welronor.onering.transactiondisputes

import com.welronor.onering.core.domain.AccountId
import com.welronor.onering.core.domain.AccountIdType
import java.io.File

data class UploadFiles(
    val accountId: AccountId,
    val accountIdType: AccountIdType,
    val transactionId: String,
    val caseId: String,
    val attachments: List<FileAttachment>
) {
    init {
        // An empty list sums to 0 and passes. A total of exactly 5242880 bytes also passes,
        // because the comparison is strictly greater.
        var size: Long = 0
        for (attachment in attachments) {
            // File.length() returns 0 for a file that does not exist, so such a file adds nothing
            // here.
            size += attachment.content.length()
        }
        // 5 MB total limit
        if (size > 5242880L) throw IllegalArgumentException("Attached File Sizes Exceed 5mb Limit")
    }

    data class FileAttachment(
        val operationId: String,
        val content: File,
        val name: String,
        val type: AttachmentType
    ) {
        enum class AttachmentType(val type: String) {
            PDF("PDF"),
            JPEG("JPEG"),
            JPG("JPG"),
            PNG("PNG"),
            TIFF("TIFF");

            companion object {
                /**
                 * Matching ignores case, so "jpeg" gives JPEG. An unknown value throws instead of
                 * returning null.
                 */
                fun fromString(value: String): AttachmentType =
                    values().find { it.type.equals(value, true) }
                        ?: throw IllegalArgumentException("Not a valid Attachment Type")
            }
        }
    }
}
