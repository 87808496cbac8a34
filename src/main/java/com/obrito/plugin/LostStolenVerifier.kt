package com.obrito.plugin

/**
 * Verification step of the lost/stolen report: sends the CVV and date of birth, or the SSN and ZIP
 * code, to `report_lost_stolen_eligibility` (like the other verification flows'
 * `..._eligibility` requests), and on a verified reply goes on to the report itself.
 *
 * [fraudulentTransactions] is the user's answer on the entry screen: true when they do not
 * recognize one or more of the latest transactions.
 */
class LostStolenVerifier(private val fraudulentTransactions: Boolean) {

    fun reportWithCvvDob(sypi: SypiContext, encryptedCvv: String, encryptedDob: String): ApiResponse {
        val request = sypi.newRequest("report_lost_stolen_eligibility")
        request.markProfileIdPending()
        request.addParam("cvv", encryptedCvv)
        request.addParam("dob", encryptedDob)
        return request.blockAndGetSyfResponse()
    }

    fun reportWithSsnZip(sypi: SypiContext, encryptedSsn: String, encryptedZip: String): ApiResponse {
        val request = sypi.newRequest("report_lost_stolen_eligibility")
        request.markProfileIdPending()
        request.addParam("ssn", encryptedSsn)
        request.addParam("zip_code", encryptedZip)
        return request.blockAndGetSyfResponse()
    }

    /**
     * A verified reply (action `report_lost_stolen`): the report screen sends
     * `report_lost_stolen_execute` with the answer.
     */
    fun sendResponse(sypi: SypiContext, response: ApiResponse) {
        sypi.postToUiThread {
            sypi.activeView.navigate(LostStolenCardPresenter(sypi, fraudulentTransactions))
        }
    }
}
