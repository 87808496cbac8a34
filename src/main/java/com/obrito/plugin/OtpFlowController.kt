/*
 * Acts as the LoginHandler for an OTP flow and turns each callback into navigation to the APPLY
 * screen. It passes itself into every new request so that later steps call back here. Final
 * responses and cancellation are forwarded to the optional listener and are dropped if none is
 * set. Every pushed request is tagged with section, which defaults to APPLY.
 */
package com.obrito.plugin

import com.obrito.plugin.otp.OtpActionRequest
import com.obrito.plugin.otp.OtpCallbacks
import com.obrito.plugin.otp.OtpPhoneActionRequest
import com.obrito.plugin.otp.OtpPhoneAndDeliveryMethods

class OtpFlowController @JvmOverloads constructor(val sypi:SypiContext, val section:OtpCallbacks.OtpFlowType= OtpCallbacks.OtpFlowType.APPLY):LoginController.LoginHandler {

    interface Listener {
        fun onResponse(response:ApiResponse)

        /**
         * Called when the user has canceled the OTP flow.
         */
        fun onCancelled()
    }

    var listener:Listener?=null

    override fun onResponse(response: ApiResponse) {
        listener?.onResponse(response)
    }

    override fun onPhoneMethods(resp: ApiResponse) {
        val phoneActions = OtpCallbacks.parsePhoneMethods(resp)
        // Only this path calls showCurrentScreen after navigating.
        sypi.activeView.navigate(FlowScreen.APPLY, OtpActionRequest(this, sypi, phoneActions, section))
        sypi.activeView.showCurrentScreen()
    }

    override fun getSource(): String {
        return ""
    }

    override fun onDeliverySelected(otp: OtpPhoneAndDeliveryMethods, isLoginFlow: Boolean) {
        sypi.activeView.navigate(FlowScreen.APPLY, OtpPhoneActionRequest(this, sypi, otp, isLoginFlow, section))
    }

    override fun onCancel() {
        listener?.onCancelled()
    }

    override fun onMethodSelected(otp: OtpPhoneAndDeliveryMethods) {
        sypi.activeView.navigate(FlowScreen.APPLY, OtpActionRequest(this, sypi, otp, section))
    }
}
