package com.obrito.plugin

/**
 * Base of the apply submissions run outside the apply form (the quick screen and the prequal
 * final step): a subclass sends its application in [submitApplication] and hands the answer to
 * [processResponse]; BaseResponseHandler routes it to the decision screens. As in the apply form
 * (ApplyFlowPresenter), a delivery answer starts the OTP flow of [otpFlow], whose final answer is
 * routed the same way.
 */
internal abstract class BaseScreen @JvmOverloads constructor(
    val sypi: SypiContext,
    val otpFlow: OtpFlowController = OtpFlowController(sypi)
) : ApplyFlowPresenter(sypi, otpFlow) {

    val applyService: ApplyManager
        get() = sypi.preFillManager

    abstract override fun submitApplication()

    fun processResponse(resp: ApiResponse, formData: FormData) {
        routeResponse(resp, formData)
    }

    /** A failed submission: progress goes away and the service's error is shown. */
    override fun onHttpError(resp: ApiResponse) {
        sypi.activeView.hideLoading()
        ErrorDialogs.showServiceError(resp)
    }
}
