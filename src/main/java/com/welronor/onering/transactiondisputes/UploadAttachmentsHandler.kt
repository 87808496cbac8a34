/*
 * Uploads the file attachments of a transaction dispute to the credit billing API and turns the
 * reply into domain objects. The handler builds a PATCH request on the client's inner HTTP client.
 * It adds a new tracking id and the caller's value through channelIdHeader. It sends a JSON body
 * with each file passed through encodeFileToBase64. The response body is then mapped by the
 * extension function into a list of AttachmentResponse values.
 */
package com.welronor.onering.transactiondisputes

import com.welronor.onering.core.networking.credit.CreditAuthClient
import com.welronor.onering.core.networking.credit.TrackingId
import com.welronor.onering.core.networking.credit.trackingIdHeader
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType

internal object UploadAttachmentsHandler {
    suspend operator fun invoke(
        client: CreditAuthClient,
        request: UploadFiles,
        headerValue: String
    ): List<AttachmentResponse> =
        client.client.request(
            HttpRequestBuilder().apply {
                url("/v1/credit/billing/disputes/upload-files")
                contentType(ContentType.Application.Json)
                // Each call creates its own tracking id, so no two uploads share one.
                trackingIdHeader(TrackingId.create())
                channelIdHeader(headerValue)
                setBody(
                    UploadFilesRequestBody(
                        request.accountId.value,
                        request.accountIdType.value,
                        request.transactionId,
                        request.caseId,
                        request.attachments.map {
                            // The type is sent with toString(), which for these enum constants is
                            // the constant name, such as JPG. That matches each constant's type
                            // property.
                            UploadFilesRequestBody.Attachment(
                                it.operationId,
                                encodeFileToBase64(it.content),
                                it.name,
                                it.type.toString()
                            )
                        }
                    )
                )
                // Setting the method last is harmless, because the builder only holds state until
                // request sends it.
                method = HttpMethod.Patch
            }
        ).body<AttachmentResponseResponseBody>().toAttachmentResponse()
}

/**
 * Maps the reply's entries one to one and keeps their order. A missing error, or a missing
 * businessError list, stays null rather than becoming empty.
 */
fun AttachmentResponseResponseBody.toAttachmentResponse(): List<AttachmentResponse> =
    this.attachments.map {
        AttachmentResponse(
            status = it.status,
            operationId = it.operationId,
            fileUploaded = it.fileUploaded,
            error = it.error?.let { attachmentError ->
                AttachmentResponse.AttachmentError(
                    code = attachmentError.code,
                    message = attachmentError.message,
                    businessError = attachmentError.businessError?.map { businessError ->
                        AttachmentResponse.AttachmentError.BusinessError(
                            businessError.code,
                            businessError.message
                        )
                    }
                )
            }
        )
    }
