/*
 * redeem sends rewards_redeem with the amount in the background, waits for the response and passes
 * it to handleResponse. handleResponse picks a callback method by status code and posts it to the
 * UI thread. callback is lateinit, so it must be assigned before redeem runs or the posted lambda
 * throws.
 */
package com.obrito.plugin

/**
 * Utility which executes the shop with points redeem request and dispatches the
 * response as well as an error handler to a passed [Callback]
 */
internal class RewardsRedeemer(val sypi: SypiContext) {

    lateinit var callback: Callback

    fun buildRedeemRequest(rewardsAmount:Int): SypiRequest {
        return sypi.newRequest("rewards_redeem").apply {
            markProfileIdPending()
            addParam("rewards_amount", rewardsAmount)
        }
    }

    fun handleResponse(response: ApiResponse){
        if (isSuccessCode(response)) {
            sypi.configLoader.loadRewards()
            postError(response)
        } else {
            postResponse(response)
        }
    }

    fun redeem(i:Int) {
        sypi.runInBackground {
            val response = buildRedeemRequest(i).blockAndGetSyfResponse()
            handleResponse(response)
        }
    }

    fun postError(response:ApiResponse) {
        sypi.postToUiThread { callback.onError(response) }
    }

    fun postResponse(response:ApiResponse) {
        sypi.postToUiThread { callback.onResponse(response) }
    }

    fun isSuccessCode(response: ApiResponse): Boolean {
        // Codes 200 through 300 inclusive count as success, so 300 matches and 301 does not.
        val sc = response.codeAsInt.toInt()
        return sc in 200..300
    }

    interface Callback {
        fun onResponse(response: ApiResponse)
        fun onError(response: ApiResponse)
    }
}
