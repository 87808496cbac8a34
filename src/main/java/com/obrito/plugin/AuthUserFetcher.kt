/*
 * Loads the signed-in user's access state from the server off the UI thread and hands the outcome
 * to a Callback on the UI thread. fetchAuthUser shows the active view's loading indicator and
 * schedules doFetchAuthUser in the background. That builds the request, lets handleResponse block
 * for the reply and post either a UserAccessState or the raw ApiResponse, then hides the
 * indicator.
 */
package com.obrito.plugin

import com.google.gson.JsonObject
import com.obrito.plugin.utility.SypiLog

/**
 * Requests the auth user from the server and delivers the result to the
 * supplied callback.
 *
 * Call [fetchAuthUser] to request auth user from the server.
 */
class AuthUserFetcher(
    private val sypi: SypiContext,
    private val callback: Callback
)
 {
    companion object {
        /**
         * Runs on the background thread, and hideLoading comes only after handleResponse has
         * posted its result.
         */
        private fun doFetchAuthUser(fetcher: AuthUserFetcher) {
            val request = AuthUserRules.Helper.newAuthUserRequest(fetcher.sypi)
            fetcher.handleResponse(request)
            fetcher.sypi.activeView.hideLoading()
        }

        private fun deliverSuccess(fetcher: AuthUserFetcher, authUser: UserAccessState) {
            val callback = fetcher.callback
            callback.onAuthUserSuccess(authUser)
        }

        private fun deliverFailure(fetcher: AuthUserFetcher, response: ApiResponse) {
            val callback = fetcher.callback
            callback.onResponseError(response)
        }
    }

    fun fetchAuthUser() {
        sypi.activeView.showLoading()
        sypi.runInBackground { doFetchAuthUser(this) }
    }

    internal fun handleResponse(request: SypiRequest) {
        val resp = request.blockAndGetSyfResponse()
        val json: JsonObject? = resp.rawJson

        // A reply without JSON fails even with a good status, and it is not logged.
        if (json != null) {
            if (isSuccessCode(resp)) {
                postSuccess(UserAccessState(resp, json))
                return
            }
            SypiLog.d("", "Error: doGetAuthUser() call fails error code" + resp.statusCode)
        }
        postFailure(resp)
    }

    private fun postFailure(response: ApiResponse) {
        sypi.postToUiThread { deliverFailure(this, response) }
    }

    private fun postSuccess(authUser: UserAccessState) {
        sypi.postToUiThread { deliverSuccess(this, authUser) }
    }

    /**
     * The range is inclusive, so 200 and 300 both pass while 404 fails.
     */
    private fun isSuccessCode(resp: ApiResponse): Boolean {
        return resp.statusCodeValue in 200..300
    }

    interface Callback {
        fun onAuthUserSuccess(authUser: UserAccessState)
        fun onResponseError(response: ApiResponse)
    }
}
