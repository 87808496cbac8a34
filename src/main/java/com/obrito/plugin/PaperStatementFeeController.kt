package com.obrito.plugin

import com.dratara.sdk.utility.JsonTool

/** Fetches the account features and reports the paper statement fee flag to [callback].
 *
 * The `account_features_get` request runs via [SypiContext.runInBackground]; its result is
 * delivered via [SypiContext.postToUiThread].
 */
class PaperStatementFeeController(private val sypi: SypiContext) {
    interface FeeCallback {
        /** Called with the paper statement fee flag from a successful response. */
        fun onFeeState(disclaimerEnabled: Boolean)

        /** Called when the response is unsuccessful or lacks the fee flag. */
        fun onFailure()
    }

    private val feeKey = "paper_statement_fee"

    /**
     * This must be set before fetchFeatures runs, or the posted callback throws
     * UninitializedPropertyAccessException on the UI thread.
     */
    lateinit var callback: FeeCallback

    fun fetchFeatures() {
        sypi.runInBackground {
            // The blocking call is safe to make only here, off the UI thread.
            val syfResponse = buildFeaturesRequest().blockAndGetSyfResponse()
            handleResponse(syfResponse)
        }
    }

    fun isFeeMissing(response: ApiResponse): Boolean {
        val statusCode = response.statusCode
        val json = response.rawJson
        val message = response.messageText

        // The status and message checks ignore case. The null check on json comes before json.has,
        // so the short-circuit keeps has from running on null.
        return !"200".equals(statusCode, ignoreCase = true)
            || json == null
            || !message.equals("SUCCESS", ignoreCase = true)
            || !json.has(feeKey)
    }

    fun handleResponse(response: ApiResponse) {
        if (isFeeMissing(response)) {
            postFailure()
        } else {
            publishFeeResult(response)
        }
    }

    fun publishFeeResult(response: ApiResponse) {
        // isFeeMissing has already confirmed that the key exists.
        val disclaimerEnabled = JsonTool.getBoolean(response.rawJson, feeKey, false)

        // Post result to main thread before notifying the UI.
        sypi.postToUiThread { callback.onFeeState(disclaimerEnabled) }
    }

    fun postFailure() {
        sypi.postToUiThread { callback.onFailure() }
    }

    fun buildFeaturesRequest(): SypiRequest = sypi
        .newRequest("account_features_get")
        .apply { markProfileIdPending() }
}
