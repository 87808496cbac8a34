package com.obrito.plugin.otp

import com.dratara.sdk.utility.JsonTool
import com.google.gson.JsonObject
import com.obrito.plugin.ApiResponse
import com.obrito.plugin.ErrorDialogs

/**
 * The one-time passcode (OTP) step-up shared by login, registration, user id lookup, password
 * reset, apply and the card screens: the flow types, the parsing of a "delivery" reply and the
 * callbacks through which the OTP screens hand control back to the flow that opened them.
 */
object OtpCallbacks {

    /** Action name of a cancelled OTP step, as passed to onNavigationResult. */
    const val CANCEL_ACTION = "cancel"

    /**
     * The flow an OTP step belongs to. [analyticsName] prefixes its screen views; apply and
     * prequal send their codes through the apply requests, the others through "otp_request" and
     * "otp_submit" with [flowName].
     */
    enum class OtpFlowType(val flowName: String, val analyticsName: String) {
        LOGIN("login", "login"),
        REGISTRATION("registration", "register"),
        LOOKUP_USER("lookup_user", "lookup userid"),
        RESET_PASSWORD("reset_password", "reset password"),
        APPLY("apply", "apply"),
        PREQUAL("prequal", "prequal"),
        WALLETS("wallets", "wallets"),
        UNFREEZE_ACCOUNT("unfreeze_account", "unfreeze card"),
        CARD_HUB("card_hub", "card hub"),
        LOST_STOLEN("lost_stolen", "lost stolen");

        /** Apply and prequal use the apply_otp_request/apply_otp_submit calls. */
        fun usesApplyRequests(): Boolean = this == APPLY || this == PREQUAL
    }

    /**
     * What a flow does when the OTP screens move on. The flows name the same steps in several
     * ways, so each step is a chain of defaults: the screens call the first name of a chain and
     * each default passes on to the next name, so a flow overrides whichever name it uses.
     *
     * - choose phone and method: onOtpMethods → onOtpMethodsSelected → openOtpRegistration →
     *   showOtpFlow → onMethodSelected → onDeliveryMethodSelected → onDeliveryMethodsReceived
     * - enter the code: onOtpMethodsSelected(m, codeOnly) → openOtpVerification →
     *   showOtpPhoneFlow → onDeliverySelected → onVerificationRequested →
     *   onPhoneVerificationRequired
     * - code accepted: onResult → onApiResult → onRegistrationResponse → onResponse →
     *   onVerified (valid reply) or onAccountError; onVerified → proceedToNextStep →
     *   onResumeRequested
     * - cancelled: onCancelled → onCancel → onNavigationResult(cancel, true)
     * - title: getLabel → getTitle → getSource → getScreenTitle
     */
    interface OtpCallbackHandler {

        /** Prefix of the flow's analytics names; empty when the flow sends none. */
        val analyticsName: String
            get() = ""

        fun getLabel(): String = getTitle()

        fun getTitle(): String = getSource()

        fun getSource(): String = getScreenTitle()

        fun getScreenTitle(): String = ""

        fun onOtpMethods(methods: OtpPhoneAndDeliveryMethods) = onOtpMethodsSelected(methods)

        fun onOtpMethodsSelected(methods: OtpPhoneAndDeliveryMethods) = openOtpRegistration(methods)

        fun openOtpRegistration(otp: OtpPhoneAndDeliveryMethods) = showOtpFlow(otp)

        fun showOtpFlow(deliveryMethods: OtpPhoneAndDeliveryMethods) = onMethodSelected(deliveryMethods)

        fun onMethodSelected(otp: OtpPhoneAndDeliveryMethods) = onDeliveryMethodSelected(otp)

        fun onDeliveryMethodSelected(methods: OtpPhoneAndDeliveryMethods) = onDeliveryMethodsReceived(methods)

        fun onDeliveryMethodsReceived(info: OtpPhoneAndDeliveryMethods) {}

        fun onOtpMethodsSelected(methods: OtpPhoneAndDeliveryMethods, codeOnly: Boolean) =
            openOtpVerification(methods, codeOnly)

        fun openOtpVerification(otp: OtpPhoneAndDeliveryMethods, isRetry: Boolean) = showOtpPhoneFlow(otp, isRetry)

        fun showOtpPhoneFlow(deliveryMethods: OtpPhoneAndDeliveryMethods, isResend: Boolean) =
            onDeliverySelected(deliveryMethods, isResend)

        fun onDeliverySelected(otp: OtpPhoneAndDeliveryMethods, isLoginFlow: Boolean) =
            onVerificationRequested(otp, isLoginFlow)

        fun onVerificationRequested(phones: OtpPhoneAndDeliveryMethods, neverRegistered: Boolean) =
            onPhoneVerificationRequired(phones, neverRegistered)

        fun onPhoneVerificationRequired(info: OtpPhoneAndDeliveryMethods, codeOnly: Boolean) {}

        /** A raw reply listing phones: opens the phone and method choice. */
        fun onPhoneMethods(resp: ApiResponse) = onOtpMethods(parsePhoneMethods(resp))

        fun onResult(res: ApiResponse) = onApiResult(res)

        fun onApiResult(response: ApiResponse) = onRegistrationResponse(response)

        fun onRegistrationResponse(response: ApiResponse) = onResponse(response)

        fun onResponse(response: ApiResponse) {
            if (isValidResponse(response)) onVerified() else onAccountError(response)
        }

        /** A reply in the success range (200 to 300) is valid. */
        fun isValidResponse(response: ApiResponse): Boolean = response.isSuccess

        fun onVerified() = proceedToNextStep()

        fun proceedToNextStep() = onResumeRequested()

        fun onResumeRequested() {}

        /** An invalid reply: its message is shown. */
        fun onAccountError(response: ApiResponse) = ErrorDialogs.showServiceError(response)

        fun onCancelled() = onCancel()

        fun onCancel() = onNavigationResult(CANCEL_ACTION, true)

        /**
         * The user left the OTP screens: [goBack] true ends the step (cancel); false reports
         * [actionName] without leaving. Flows that end on cancel override this or onCancel.
         */
        fun onNavigationResult(actionName: String, goBack: Boolean) {}
    }

    /**
     * Reads the phones ("phone_numbers": [{"phone_id", "phone_number"}]) and delivery methods
     * ("delivery_methods": [{"delivery_method_id", "label"}]) of a "delivery" reply, or returns
     * null when either list is missing or empty.
     */
    @JvmStatic
    fun parseDeliveryMethods(response: ApiResponse?): OtpPhoneAndDeliveryMethods? {
        val methods = toDeliveryMethods(response)
        return if (methods.isEmpty()) null else methods
    }

    /** Like [parseDeliveryMethods], but always returns an object (with empty lists when absent). */
    @JvmStatic
    fun toDeliveryMethods(response: ApiResponse?): OtpPhoneAndDeliveryMethods {
        val json: JsonObject? = response?.rawJson
        val phones = JsonTool.getJsonArray(json, "phone_numbers", null)
            ?.mapNotNull { it as? JsonObject }
            ?.map {
                OtpPhoneAndDeliveryMethods.Phone(
                    JsonTool.getStringOrEmpty(it, "phone_id"),
                    JsonTool.getStringOrEmpty(it, "phone_number")
                )
            }
            ?.filter { it.id.isNotEmpty() }
            ?: emptyList()
        val methods = JsonTool.getJsonArray(json, "delivery_methods", null)
            ?.mapNotNull { it as? JsonObject }
            ?.map {
                OtpPhoneAndDeliveryMethods.DeliveryMethod(
                    JsonTool.getStringOrEmpty(it, "delivery_method_id"),
                    JsonTool.getStringOrEmpty(it, "label")
                )
            }
            ?.filter { it.id.isNotEmpty() }
            ?: emptyList()
        val message = response?.messageText.orEmpty()
        return OtpPhoneAndDeliveryMethods(phones, methods, message)
    }

    /** The phone numbers of an OTP reply; the same reading as [toDeliveryMethods]. */
    @JvmStatic
    fun parseOtp(response: ApiResponse): OtpPhoneAndDeliveryMethods = toDeliveryMethods(response)

    @JvmStatic
    fun parsePhoneMethods(response: ApiResponse): OtpPhoneAndDeliveryMethods = toDeliveryMethods(response)
}
