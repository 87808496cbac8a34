/*
 * Sends a card activation with an encrypted CVV and wraps the server reply in Response2, whose
 * checks read its status code and action strings. submit waits on the blocking request.
 */
package com.obrito.plugin

class CardActivationRequest(
    private val sypi: SypiContext,
    private val cvv: String,
    private val paymentRefId: String,
    private val last4: String,
    private val income: String?
)
{
    fun submit(): Response2 {
        val response = buildRequest().blockAndGetSyfResponse()
        return Response2(response)
    }

    fun buildRequest(): SypiRequest {
        val request = sypi.newRequest("post_card_activation")
        request.markProfileIdPending()

        request.addParam("cvv", sypi.credentialCipher.encrypt(cvv))
        // An empty reference id or last-four value is sent as null, while a null income leaves
        // that param out entirely.
        request.addParam("reference_id", if (paymentRefId.isEmpty()) null else paymentRefId)
        request.addParam("card_last4", if (last4.isEmpty()) null else last4)

        if (income != null) {
            request.addParam("income", income)
        }

        return request
    }

    class Response2(syfResponse: ApiResponse) {
        val code: String
        val action: String
        val displayedMessage: String

        init {
            code = syfResponse.statusCode
            action = syfResponse.action
            displayedMessage = syfResponse.messageText
        }

        /**
         * Only a 422 with action display counts here; success is exactly 200, 202 or 204.
         */
        val isDisplayError get() = action == "display" && code == "422"

        fun isSuccess() =  code == "200" || code == "202"  || code == "204"

        val isEmbed get() = action == "embed"
    }
}
