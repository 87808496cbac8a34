/*
 * Verifies a card hub user either by CVV and date of birth or by SSN and ZIP, depending on the
 * base presenter's cvvMode, and subscribes to the event bus on creation. Both request methods
 * ignore instructed and send the already encrypted values. Both results go to
 * handleVerificationResponse. It either stores a parsed digital card and opens the account screen,
 * or returns to the account screen and shows the default error.
 */
package com.obrito.plugin

import com.obrito.plugin.NavigationEvent.ActionBuilderBase

class CardHubVerificationPresenter(
    private val sypi: PlugInManager,
    eligibilityService: EligibilityService,
    cvvMode: Boolean
) : VerificationPresenter(sypi, eligibilityService, cvvMode), EventBusHelper.EventSubscriber, ToolbarAware {

    private var retrying = false

    init {
        EventBusHelper.subscribe(this)
    }

    override fun buildInputOptions(): VerificationView.VerificationTexts {
        return VerificationView.loadTexts(sypi.profileFlow)
    }

    override fun requestCvvVerification(
        instructed: Boolean,
        encryptedCvv: String,
        encryptedDob: String
    ): ApiResponse {
        return ApiResponse.fromRequest(VirtualTokenRequests.eligibilityByCvvDobRequest(encryptedCvv, encryptedDob))
    }

    override fun requestSsnVerification(
        instructed: Boolean,
        encryptedSsn: String,
        encryptedZip: String
    ): ApiResponse {
        return ApiResponse.fromRequest(VirtualTokenRequests.eligibilityBySsnZipRequest(encryptedSsn, encryptedZip))
    }

    override fun onCvvResult(response: ApiResponse) {
        handleVerificationResponse(response)
    }

    override fun onSsnResult(response: ApiResponse) {
        handleVerificationResponse(response)
    }

    /**
     * Any response that yields no digital card is treated as a failed verification.
     */
    fun handleVerificationResponse(response: ApiResponse) {
        val digitalCard = CardHubFeatures.parseDigitalCard(response)
        if (digitalCard != null) {
            sypi.pageLoader.setDigitalCard(digitalCard)
            val navigator = sypi.activeView
            navigator.navigate(FlowScreen.ACCOUNT, AccountScreenDestination(sypi))
        } else {
            onDismiss()
            ErrorDialogs.showDefaultError()
        }
    }

    /**
     * Retry is refused only while onCancel runs its dismiss, since retrying is set just around
     * that call.
     */
    override fun canRetry(): Boolean {
        return !retrying
    }

    override fun onDismiss() {
        val navigator = sypi.activeView
        navigator.navigate(NavigationEvent.ActionBuilderBase().screen(FlowScreen.ACCOUNT).build())
    }

    override fun onCancel() {
        retrying = true
        onDismiss()
        retrying = false
    }

    var isLoading = false

    override fun getDetailName(): String {
        return "card hub"
    }

    /**
     * For example, cvvMode true gives "card hub verify cvv".
     */
    override fun getEventName(): String {
        return detailName + " verify " + if (cvvMode) "cvv" else "ssn"
    }

    override fun getFlowName(): String {
        return detailName
    }

}
