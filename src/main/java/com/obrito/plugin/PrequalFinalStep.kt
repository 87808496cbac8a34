/*
 * Final prequalification step on BaseScreen, using a PREQUAL OTP controller. submitApplication
 * takes a snapshot of the form values, sends prequal_final for the init response's key_code in the
 * background, and hands the result to routeResponse on the UI thread. With no key_code, nothing is
 * sent. Client HTTP errors return to PrequalControl, and other HTTP errors go to the offer-failure
 * screen.
 */
package com.obrito.plugin

import com.obrito.plugin.apply.prequal.networking.PrequalInitResponse
import com.obrito.plugin.otp.OtpCallbacks

internal class PrequalFinalStep(sypi: SypiContext, val initResponse: PrequalInitResponse): BaseScreen(sypi, OtpFlowController(sypi, OtpCallbacks.OtpFlowType.PREQUAL)) {

    /**
     * Assigned only in submitApplication. presentApplyResponse reads it, so reading it before a
     * submit throws UninitializedPropertyAccessException.
     */
    lateinit var currentFormData: FormData

    override fun submitApplication() {
        currentFormData = applyService.currentFormValues
        val applicationId = initResponse.key_code
        if (applicationId != null) {
            sypi.runInBackground {
                val syfResponse = buildFinalRequest(applicationId).blockAndGetSyfResponse()
                sypi.postToUiThread { routeResponse(syfResponse, currentFormData) }
            }
        }
    }

    override fun createResponseControl(applyResp: ApplyResponse, formData: FormData): ViewProvider {
        return ErrorRecoveryFlow(sypi, applyResp)
    }

    fun buildFinalRequest(applicationId:String) : SypiRequest {
        return sypi.newRequest("prequal_final").apply {
            setIncludeFsAuth(false)
            addFingerprint()
            addParam("application_id", applicationId)
        }
    }

    override fun onHttpError(resp: ApiResponse) {
        if (resp.isClientError) {
            // A missing key_code is passed on as an empty string.
            sypi.activeView.navigate(PrequalControl(sypi, initResponse.key_code?:""))
        } else {
            sypi.activeView.navigate(PrequalOfferFailureController(sypi))
        }
    }

    override fun createFormControl(applyResp: ApplyResponse, formData: FormData): ViewProvider {
        return PrequalSsnFlow(sypi, applyResp, formData.ssn)
    }

    override fun presentApplyResponse(applyResp: ApplyResponse) {
        applyService.setMemberType(currentFormData)
        super.presentApplyResponse(applyResp)
    }
}
