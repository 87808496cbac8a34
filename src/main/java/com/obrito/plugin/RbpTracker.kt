/*
 * Posts RBP data from a SypiResponse through the SypiContext. postRbpData does this only when the
 * response carries product info. It first sends the letter-suppression request with the key code,
 * then the tracking request, which combines product-info scores with response fields.
 */
package com.obrito.plugin

class RbpTracker(private val client: SypiContext) {
    /**
     * @param ctx must not be null
     */
    fun postRbpData(ctx: SypiResponse) {
        ctx.getProductInfo()?.let {
            postLetterSuppression(ctx)
            postRbpTracking(ctx)
        }
    }

    /**
     * Sends nothing when product info is null. The bureau code, score range and FICO score come
     * from the product info, and the other values come from the response.
     */
    fun postRbpTracking(ctx: SypiResponse) {
        ctx.getProductInfo()?.let {
            val request = client.newRequest("post_rbp_tracking")
            request.addParam("date", ctx.date)
            request.addParam("transaction_id", ctx.getTransactionId())
            request.addParam("key_code", ctx.getKeyCode())
            request.addParam("bureau_code", it.bureauCode)
            request.addParam("max_score", it.maxScore)
            request.addParam("min_score", it.minScore)
            request.addParam("reissue_date", ctx.reissueDate)
            request.addParam("rbp_codes", ctx.rbpCodes)
            request.addParam("credit_bureaus", ctx.creditBureaus)
            request.addParam("model_indicator", ctx.modelIndicator)
            request.addParam("fico_score", it.ficoScore)
            request.addParam("sp_code", ctx.spCode)
            request.addParam("decisionCode", ctx.decisionCode)
            client.sendRequest(request)
        }
    }

    /**
     * Has no product-info check, so a direct call always sends the request.
     */
    fun postLetterSuppression(ctx: SypiResponse) {
        val request = client.newRequest("post_rbp_letter_suppression")
        request.addParam("key_code", ctx.getKeyCode())
        client.sendRequest(request)
    }
}
