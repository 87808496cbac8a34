/*
 * Adapts the shared verification presenter to reporting a lost or stolen card. Both
 * CVV/date-of-birth and SSN/ZIP submissions are sent through the LostStolenVerifier delegate, and
 * both kinds of result pass through routeResponse. Only a response with action report_lost_stolen
 * is handed back to the delegate, and any other goes to handleError. Dismissing the screen steps
 * back once.
 */
package com.obrito.plugin

class LostStolenCardFlow(
    private val sypi: SypiContext,
    cvvMode: Boolean,
    private val delegate: LostStolenVerifier
) : VerificationPresenter(sypi, EligibilityService(), cvvMode) {

  override fun getDetailName(): String =
    "lost or stolen card"

  override fun getFlowName(): String =
    "lost or stolen"

  override fun getEventName(): String {
    // Analytics event name follows the mode chosen when the flow was built.
    return if (cvvMode) "lost or stolen card verify cvv" else "lost or stolen card verify ssn"
  }

  override fun requestCvvVerification(cvvMode: Boolean, encryptedCvv: String, encryptedDob: String): ApiResponse {
    return delegate.reportWithCvvDob(sypi, encryptedCvv, encryptedDob)
  }

  override fun requestSsnVerification(cvvMode: Boolean, encryptedSsn: String, encryptedZip: String): ApiResponse {
    return delegate.reportWithSsnZip(sypi, encryptedSsn, encryptedZip)
  }

  override fun onSsnResult(response: ApiResponse) {
    routeResponse(response)
  }

  override fun onDismiss() {
    sypi.activeView.goBack()
  }

  override fun onCvvResult(response: ApiResponse) {
    routeResponse(response)
  }

  fun routeResponse(response: ApiResponse) {
    if ("report_lost_stolen" == response.action) {
      delegate.sendResponse(sypi, response)
    } else {
      handleError(response)
    }
  }
}
