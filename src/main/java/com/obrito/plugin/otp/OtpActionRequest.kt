package com.obrito.plugin.otp

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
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
import com.obrito.plugin.widget.StepProgressGroup
import java.lang.ref.WeakReference

/**
 * First OTP screen: the user picks the phone and the delivery method, and the plug-in asks the
 * server to send a passcode there. Once sent, the flow's handler opens the passcode screen
 * ([OtpPhoneActionRequest]); cancelling hands back to the handler as well.
 *
 * @param steps the step labels of the flow, shown above the form (null hides the steps)
 */
class OtpActionRequest(
    val handler: OtpCallbacks.OtpCallbackHandler,
    val sypi: SypiContext,
    methods: OtpPhoneAndDeliveryMethods?,
    val steps: List<*>?,
    val flowType: OtpCallbacks.OtpFlowType?
) : ViewProvider, ToolbarConfigurable {

    /** A reply without phones or methods gives empty lists, so nothing can be sent. */
    val methods: OtpPhoneAndDeliveryMethods = methods ?: OtpPhoneAndDeliveryMethods(emptyList(), emptyList())

    constructor(
        handler: OtpCallbacks.OtpCallbackHandler,
        sypi: SypiContext,
        methods: OtpPhoneAndDeliveryMethods?,
        flowType: OtpCallbacks.OtpFlowType?
    ) : this(handler, sypi, methods, null, flowType)

    private var viewRef = WeakReference<View>(null)

    /** True while a send request is out, so a second tap does not send twice. */
    @Volatile
    var sending = false

    override fun isFullWidth(): Boolean = false

    override fun configureToolbar(config: ToolbarControl) {
        config.setTitle(handler.getLabel().ifEmpty { config.titleView.context.getString(R.string.sypi_otp_title) })
    }

    override fun createView(context: Context): View {
        val view = LayoutInflater.from(context).inflate(R.layout.sypi_otp_delivery_methods, null, false)
        viewRef = WeakReference(view)

        if (methods.message.isNotEmpty()) {
            view.findViewById<TextView>(R.id.tvOtpMessage).text = methods.message
        }
        bindSteps(view.findViewById(R.id.stepProgressGroup), sypi, steps)

        val phoneGroup = view.findViewById<RadioGroup>(R.id.rgOtpPhones)
        methods.phones.forEachIndexed { i, phone ->
            phoneGroup.addView(RadioButton(context).apply {
                id = View.generateViewId()
                text = phone.number
                isChecked = phone === methods.selectedPhone
                setOnCheckedChangeListener { _, checked -> if (checked) methods.selectedPhone = methods.phones[i] }
            })
        }
        val methodGroup = view.findViewById<RadioGroup>(R.id.rgOtpMethods)
        methods.deliveryMethods.forEachIndexed { i, method ->
            methodGroup.addView(RadioButton(context).apply {
                id = View.generateViewId()
                text = method.label
                isChecked = method === methods.selectedMethod
                setOnCheckedChangeListener { _, checked -> if (checked) methods.selectedMethod = methods.deliveryMethods[i] }
            })
        }

        view.findViewById<Button>(R.id.btnOtpContinue).setOnClickListener { sendCode() }
        view.findViewById<Button>(R.id.btnOtpCancel).setOnClickListener { cancel() }
        trackScreen("otp choose delivery method")
        return view
    }

    fun cancel() {
        handler.onCancelled()
    }

    /**
     * Asks the server to send a passcode to the chosen phone by the chosen method; on success the
     * handler opens the passcode screen, otherwise the server's message is shown.
     */
    fun sendCode() {
        if (sending) return
        if (!methods.hasSelection()) {
            ErrorDialogs.showMessageDialog(viewRef.get()?.context?.getString(R.string.sypi_otp_choose_method)
                ?: "Choose a phone and a delivery method.")
            return
        }
        sending = true
        sypi.activeView.showLoading()
        sypi.runInBackground {
            val response = ApiResponse.fromRequest(buildDeliveryRequest(sypi, methods, flowType))
            sypi.postToUiThread {
                sending = false
                sypi.activeView.hideLoading()
                if (response.isSuccess) {
                    handler.onOtpMethodsSelected(methods, false)
                } else {
                    ErrorDialogs.showServiceError(response)
                }
            }
        }
    }

    private fun trackScreen(name: String) {
        // The handler's own analytics name wins over the flow type's.
        val prefix = handler.analyticsName.ifEmpty { flowType?.analyticsName.orEmpty() }
        sypi.eventTracker.buildScreenView(if (prefix.isEmpty()) name else "$prefix $name").send()
    }

    companion object {

        /**
         * The request that sends a passcode to the selected phone: apply_otp_request for apply and
         * prequal, otherwise otp_request naming the flow.
         */
        @JvmStatic
        fun buildDeliveryRequest(
            sypi: SypiContext,
            methods: OtpPhoneAndDeliveryMethods,
            flowType: OtpCallbacks.OtpFlowType?
        ): SypiRequest {
            val methodId = methods.selectedMethod?.id.orEmpty()
            val phoneId = methods.selectedPhone?.id.orEmpty()
            if (flowType != null && flowType.usesApplyRequests()) {
                return ApplyRequests.buildOtpRequest(methodId, phoneId)
            }
            return sypi.newRequest("otp_request").apply {
                addParam("delivery_method_id", methodId)
                addParam("phone_id", phoneId)
                addParam("flow", (flowType ?: OtpCallbacks.OtpFlowType.LOGIN).flowName)
            }
        }

        /** Shows the flow's step labels with the verification step current, or hides the group. */
        @JvmStatic
        fun bindSteps(group: StepProgressGroup, sypi: SypiContext, steps: List<*>?) {
            if (steps.isNullOrEmpty()) {
                group.visibility = View.GONE
            } else {
                group.bindSteps(sypi.profileFlow, steps, 1)
            }
        }
    }
}
