package com.obrito.plugin.otp

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.obrito.plugin.SypiRequest
import com.obrito.plugin.ApiResponse
import com.obrito.plugin.ApplyRequests
import com.obrito.plugin.ErrorDialogs
import com.obrito.plugin.R
import com.obrito.plugin.SypiContext
import com.obrito.plugin.ToolbarConfigurable
import com.obrito.plugin.ToolbarControl
import com.obrito.plugin.ViewProvider
import java.lang.ref.WeakReference

/**
 * Second OTP screen: the user types the passcode sent to the chosen phone. A passcode the server
 * accepts goes to the flow's handler ([OtpCallbacks.OtpCallbackHandler.onResult]); a refused one
 * shows the server's message and keeps the screen. The code can be sent again, and unless
 * [codeOnly] another phone or method can be chosen.
 *
 * @param codeOnly true when only the passcode may be entered (no change of phone or method)
 * @param steps the step labels of the flow (null hides the steps)
 */
class OtpPhoneActionRequest(
    val handler: OtpCallbacks.OtpCallbackHandler,
    val sypi: SypiContext,
    methods: OtpPhoneAndDeliveryMethods?,
    val codeOnly: Boolean,
    val steps: List<*>?,
    val flowType: OtpCallbacks.OtpFlowType?
) : ViewProvider, ToolbarConfigurable {

    /** A reply without phones or methods gives empty lists, so nothing can be sent. */
    val methods: OtpPhoneAndDeliveryMethods = methods ?: OtpPhoneAndDeliveryMethods(emptyList(), emptyList())

    constructor(
        handler: OtpCallbacks.OtpCallbackHandler,
        sypi: SypiContext,
        methods: OtpPhoneAndDeliveryMethods?,
        codeOnly: Boolean,
        flowType: OtpCallbacks.OtpFlowType?
    ) : this(handler, sypi, methods, codeOnly, null, flowType)

    private var viewRef = WeakReference<View>(null)

    @Volatile
    var busy = false

    override fun isFullWidth(): Boolean = false

    override fun configureToolbar(config: ToolbarControl) {
        config.setTitle(handler.getLabel().ifEmpty { config.titleView.context.getString(R.string.sypi_otp_title) })
    }

    override fun createView(context: Context): View {
        val view = LayoutInflater.from(context).inflate(R.layout.sypi_otp_passcode, null, false)
        viewRef = WeakReference(view)

        val phone = methods.selectedPhone?.number.orEmpty()
        view.findViewById<TextView>(R.id.tvOtpMessage).text =
            context.getString(R.string.sypi_otp_code_sent_to, phone)
        OtpActionRequest.bindSteps(view.findViewById(R.id.stepProgressGroup), sypi, steps)

        view.findViewById<Button>(R.id.btnOtpVerify).setOnClickListener { submitCode() }
        view.findViewById<Button>(R.id.btnOtpCancel).setOnClickListener { handler.onCancelled() }
        view.findViewById<TextView>(R.id.tvOtpResend).setOnClickListener { resendCode() }
        val another = view.findViewById<TextView>(R.id.tvOtpOtherMethod)
        if (codeOnly || (methods.phones.size < 2 && methods.deliveryMethods.size < 2)) {
            another.visibility = View.GONE
        } else {
            another.setOnClickListener { handler.onOtpMethods(methods) }
        }
        trackScreen("otp enter passcode")
        return view
    }

    /** The passcode as typed, without spaces. */
    fun getCode(): String =
        viewRef.get()?.findViewById<EditText>(R.id.etOtpCode)?.text?.toString()?.replace(" ", "").orEmpty()

    /**
     * Sends the passcode once it is 4 to 8 digits; anything else is marked on the field and
     * nothing is sent.
     */
    fun submitCode() {
        if (busy) return
        val code = getCode()
        if (!isValidCode(code)) {
            viewRef.get()?.findViewById<EditText>(R.id.etOtpCode)?.error =
                viewRef.get()?.context?.getString(R.string.sypi_otp_code_invalid)
            return
        }
        busy = true
        sypi.activeView.showLoading()
        sypi.runInBackground {
            val response = ApiResponse.fromRequest(buildSubmitRequest(code))
            sypi.postToUiThread {
                busy = false
                sypi.activeView.hideLoading()
                if (response.isSuccess) {
                    handler.onResult(response)
                } else {
                    clearCode()
                    ErrorDialogs.showServiceError(response)
                }
            }
        }
    }

    /** Asks for a new passcode to the same phone by the same method. */
    fun resendCode() {
        if (busy) return
        busy = true
        sypi.activeView.showLoading()
        sypi.runInBackground {
            val response = ApiResponse.fromRequest(OtpActionRequest.buildDeliveryRequest(sypi, methods, flowType))
            sypi.postToUiThread {
                busy = false
                sypi.activeView.hideLoading()
                if (response.isSuccess) {
                    clearCode()
                    val context = viewRef.get()?.context
                    if (context != null) {
                        ErrorDialogs.showMessageDialog(context.getString(R.string.sypi_otp_code_resent))
                    }
                } else {
                    ErrorDialogs.showServiceError(response)
                }
            }
        }
    }

    private fun clearCode() {
        viewRef.get()?.findViewById<EditText>(R.id.etOtpCode)?.setText("")
    }

    /** apply_otp_submit for apply and prequal, otherwise otp_submit naming the flow. */
    fun buildSubmitRequest(code: String): SypiRequest {
        if (flowType != null && flowType.usesApplyRequests()) {
            return ApplyRequests.buildOtpSubmitRequest(code)
        }
        return sypi.newRequest("otp_submit").apply {
            addParam("otp", code)
            addParam("phone_id", methods.selectedPhone?.id.orEmpty())
            addParam("flow", (flowType ?: OtpCallbacks.OtpFlowType.LOGIN).flowName)
        }
    }

    private fun trackScreen(name: String) {
        // The handler's own analytics name wins over the flow type's.
        val prefix = handler.analyticsName.ifEmpty { flowType?.analyticsName.orEmpty() }
        sypi.eventTracker.buildScreenView(if (prefix.isEmpty()) name else "$prefix $name").send()
    }

    companion object {
        /** A passcode is 4 to 8 digits. */
        @JvmStatic
        fun isValidCode(code: String?): Boolean = code != null && code.matches(Regex("\\d{4,8}"))
    }
}
