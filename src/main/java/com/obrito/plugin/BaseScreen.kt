package com.obrito.plugin

/**
 * Base of the apply submissions run outside the apply form (the quick screen and the prequal
 * final step): a subclass sends its application in [submitApplication] and hands the answer to
 * [processResponse]; BaseResponseHandler routes it to the decision screens. A delivery answer
 * starts the OTP flow of [otpFlow], whose final answer is routed the same way.
 */
internal abstract class BaseScreen @JvmOverloads constructor(
    val sypi: SypiContext,
    val otpFlow: OtpFlowController = OtpFlowController(sypi)
) : BaseResponseHandler(sypi), OtpFlowController.Listener {

    val context: SypiContext
        get() = sypi

    /** The apply state: cached form, prefill and decision. */
    val profileStore: ApplyManager
        get() = sypi.preFillManager

    val applyService: ApplyManager
        get() = sypi.preFillManager

    init {
        otpFlow.listener = this
    }

    abstract fun submitApplication()

    fun processResponse(resp: ApiResponse, formData: FormData) {
        routeResponse(resp, formData)
    }

    override fun onDeliveryAction(resp: ApiResponse) {
        otpFlow.onPhoneMethods(resp)
    }

    /** A failed submission: progress goes away and the service's error is shown. */
    override fun onHttpError(resp: ApiResponse) {
        sypi.activeView.hideLoading()
        ErrorDialogs.showServiceError(resp)
    }

    /** The OTP flow's final answer, for the application held in the apply state. */
    override fun onResponse(response: ApiResponse) {
        routeResponse(response, profileStore.cachedState)
    }

    /** Cancelling the OTP flow drops the application and leaves apply for login. */
    override fun onCancelled() {
        profileStore.cachedState = null
        sypi.activeView.navigate(
            NavigationEvent.ActionBuilderBase().setOrigin(FlowScreen.APPLY).setDestination(FlowScreen.LOGIN).build()
        )
    }
}
