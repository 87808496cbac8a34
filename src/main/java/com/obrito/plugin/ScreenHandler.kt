package com.obrito.plugin

/**
 * Sends the rewards auto redeem enrollment requests and reports the result to its
 * [HandlerListener] on the UI thread: enrolling through onEnrollSuccess / onEnrollFailure,
 * unenrolling through onSuccess / onError.
 */
class ScreenHandler(private val sypi: SypiContext) {

    private var listener: HandlerListener? = null

    fun setListener(listener: HandlerListener?) {
        this.listener = listener
    }

    /**
     * Enrolls (true) or unenrolls (false) the account in auto redeem.
     */
    fun setAutoRedeem(enroll: Boolean) {
        send(enroll) { response, success ->
            if (success) listener?.onEnrollSuccess(response) else listener?.onEnrollFailure(response)
        }
    }

    /**
     * Asks to leave auto redeem; [enroll] is the state wanted afterwards (false to unenroll).
     */
    fun requestUnenrollment(enroll: Boolean) {
        send(enroll) { response, success ->
            if (success) listener?.onSuccess(response) else listener?.onError(response)
        }
    }

    fun buildAutoRedeemRequest(enroll: Boolean): SypiRequest {
        val request = SypiRequest("rewards_auto_redeem")
        request.setAccountScope()
        request.addAuthHeaders()
        request.addParam("auto_redeem", enroll)
        return request
    }

    private fun send(enroll: Boolean, report: (ApiResponse, Boolean) -> Unit) {
        sypi.runInBackground {
            val response = buildAutoRedeemRequest(enroll).blockAndGetSyfResponse()
            val success = response.isSuccess
            if (success) {
                // The balance and enrollment shown elsewhere change with it.
                sypi.configLoader.loadRewards()
            }
            sypi.postToUiThread { report(response, success) }
        }
    }

    /**
     * Enrollment and unenrollment screens each take the pair they need.
     */
    interface HandlerListener {
        fun onEnrollSuccess(response: ApiResponse) {}
        fun onEnrollFailure(response: ApiResponse) {}
        fun onSuccess(response: ApiResponse) {}
        fun onError(response: ApiResponse) {}
    }
}
