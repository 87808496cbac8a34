package com.obrito.plugin

import android.text.TextUtils
import com.obrito.plugin.otp.OtpActionRequest
import com.obrito.plugin.otp.OtpCallbacks
import com.obrito.plugin.otp.OtpPhoneActionRequest
import com.obrito.plugin.otp.OtpPhoneAndDeliveryMethods
import com.obrito.plugin.utility.SypiLog
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException

/**
 * Handles the expedited register flow.
 */
internal class ExpeditedRegistrationFlow
/**
 * Constructs a new registration flow.
 *
 * @param sypi          the sypi plugin context
 * @param applyResponse the apply response
 * @param ssn           ssn whose last four digits are used when retrying registration
 */
constructor(private val sypi: SypiContext, private val applyResponse: SypiResponse, private val ssn: String) : OtpCallbacks.OtpCallbackHandler {

    // The title comes from the profile's userRegistration header entry, not from a fixed string.
    override fun getScreenTitle(): String {
        return sypi.profileFlow.getRef("userRegistration", "header", "screenTitle").value
    }

    private val registerLabel: String
        get() = "register us"

    /**
     * Tracks and shows the service error of the given response, falling back to a generic
     * message.
     */
    fun showError(response: ApiResponse) {
        val message = response.getMessageOrDefault("Sorry, we were unable to complete your request at this time. Please try again.")
        sypi.eventTracker.buildErrorScreenView(registerLabel, message).send()
        ErrorDialogs.showServiceError(response)
    }

    /**
     * Routes to the otp registration flow or to registration based on the response from
     * the controller.
     *
     * @param response the response from the controller
     */
    fun routeOtpResponse(response: ApiResponse) {
        // Only "delivery" and "registration_create" move the flow forward; any other action ends
        // in the service error dialog.
        when (response.action) {
            "delivery" -> {
                val otpPhoneNumbers = OtpCallbacks.parseOtp(response)
                openOtpRegistration(otpPhoneNumbers)
            }
            "registration_create" -> onRegistrationCreate(response)
            else -> {
                showError(response)
            }
        }
    }

    // Hides the progress shown by startRegistration before routing. Only a 3xx status is read as
    // an action to follow; every other status, including 2xx, shows an error.
    fun handleStatusResponse(response: ApiResponse) {
        sypi.activeView.hideLoading()
        val status = response.statusCodeValue
        if (status in 300..399) {
            //3xx response with an action
            routeOtpResponse(response)
        } else {
            //not an otp response
            showError(response)
        }
    }

    // Compares the status text exactly, so only "300" and "400" get their own dialogs. A 300 with
    // a customer service phone shows the contact dialog; without one it can still begin
    // registration. Any exception while handling falls back to the generic register error.
    fun handleRegistrationCode(response: ApiResponse) {
        sypi.activeView.hideLoading()
        try {
            val code = response.statusCode
            if (code == "300") {
                if (!TextUtils.isEmpty(response.customerServicePhone)) {
                    ErrorDialogs.showContactError(sypi.eventTracker, "register", response.customerServicePhone, response.messageText, "verification_dismiss")
                } else {
                    onRegistrationCreateFallback(response)
                }
            } else if (code == "400") {
                ErrorDialogs.showErrorWithMessage(sypi.eventTracker, "register", response.messageText, "Error")
            } else {
                ErrorDialogs.showGenericError(sypi.eventTracker, "register")
            }
        } catch (e: Exception) {
            SypiLog.logStackTrace(e)
            ErrorDialogs.showGenericError(sypi.eventTracker, "register")
        }
    }

    // Begins registration with the original apply response only when the action is
    // "registration_create"; otherwise shows the generic error.
    fun onRegistrationCreate(response: ApiResponse) {
        if (response.action == "registration_create") {
            sypi.registrationController.setExpeditedData(applyResponse)
        } else {
            ErrorDialogs.showGenericError(sypi.eventTracker, "register")
        }
    }

    // Same rule as onRegistrationCreate. Reached from a 300 code that has no customer service
    // phone.
    fun onRegistrationCreateFallback(response: ApiResponse) {
        if (response.action == "registration_create") {
            sypi.registrationController.setExpeditedData(applyResponse)
        } else {
            ErrorDialogs.showGenericError(sypi.eventTracker, "register")
        }
    }

    override fun onRegistrationResponse(response: ApiResponse) {
        handleStatusResponse(response)
    }

    // The request is built here, so encryption failures are caught and shown as the generic error.
    // Only the submit runs in the background.
    fun startRegistration() {
        trackExpeditedFetch()
        AppUtils.hideKeyboardCurrent()
        sypi.activeView.showLoading()
        try {
            val request = buildRegistrationRequest()
            // submitRequest blocks on the network call, so it must stay off the UI thread.
            sypi.runInBackground {
                submitRequest(request, this)
            }
        } catch (e: Exception) {
            SypiLog.logStackTrace(e)
            sypi.activeView.hideLoading()
            ErrorDialogs.showGenericError(sypi.eventTracker, "register")
        }

    }

    // Any encoding or encryption failure propagates to startRegistration's catch.
    @Throws(BadPaddingException::class, IllegalBlockSizeException::class)
    private fun buildRegistrationRequest(): SypiRequest {
        // Strips all whitespace, e.g. "555 123 4567" becomes "5551234567". A null phone number
        // stays null.
        val sanitizedPhoneNumber = applyResponse.getApprovalData().phoneNumber?.replace("\\s".toRegex(), "")
        val nonMailable = applyResponse.getZipCode()
        // The phone number is encoded while the zip code is encrypted.
        return RegistrationRequests.buildEligibilityWithZip(sypi.credentialCipher.encode(sanitizedPhoneNumber), sypi.credentialCipher.encrypt(nonMailable))
    }

    override fun proceedToNextStep() {
        sypi.registrationController.setExpeditedData(applyResponse)
    }

    override fun openOtpRegistration(otp: OtpPhoneAndDeliveryMethods) {
        // OTP registration and verification both open on the login screen, tagged with the
        // REGISTRATION flow type.
        val request = OtpActionRequest(this, sypi, otp, null, OtpCallbacks.OtpFlowType.REGISTRATION)
        sypi.activeView.navigate(FlowScreen.LOGIN, request)
    }

    override fun openOtpVerification(otp: OtpPhoneAndDeliveryMethods, isRetry: Boolean) {
        val request = OtpPhoneActionRequest(this, sypi, otp, isRetry, null, OtpCallbacks.OtpFlowType.REGISTRATION)
        sypi.activeView.navigate(FlowScreen.LOGIN, request)
    }

    // Sends the expedited fetch screen view with prs set to "1".
    fun trackExpeditedFetch() {
        sypi.eventTracker
                .buildScreenView("fetching your credit card information for expedited registration")
                .prs("1")
                .send()
    }

    /**
     * retries registration with the last four digits of an ssn.
     */
    fun retryWithLastFour() {
        // Runs on the caller's thread, which is the background thread from submitRequest, so
        // results are posted back to the UI thread.
        try {
            var lastFour = ""
            // Takes the last four characters only when the ssn is longer than four; "123456789"
            // gives "6789". Otherwise lastFour stays empty.
            if (!TextUtils.isEmpty(ssn) && ssn.length > 4)
                lastFour = ssn.substring(ssn.length - 4)
            val request = RegistrationRequests.buildVerificationRequest(sypi.credentialCipher.encrypt(lastFour))
            val response = ApiResponse.fromRequest(request)
            sypi.postToUiThread { handleRegisterResult(this, response) }
        } catch (e: Exception) {
            SypiLog.logStackTrace(e)
            // A failed retry navigates back before showing the error.
            sypi.postToUiThread { finishRegistrationError(this) }
        }

    }

    companion object {

        /**
         * Submits a request to the platform.
         * @param request the request to submit
         * @param flow    flow submitting the request
         */
        fun submitRequest(request: SypiRequest, flow: ExpeditedRegistrationFlow) {
            // Blocking call. A retry reuses this background thread; every other response is
            // handled on the UI thread.
            val response = ApiResponse.fromRequest(request)
            // an ssn action with a 3xx status asks for a retry with the last four ssn digits
            if ("ssn" == response.action && response.statusCodeValue in 300..399) {
                flow.retryWithLastFour()
            } else {
                flow.sypi.postToUiThread { handleResponse(flow, response) }
            }
        }

        /**
         * handles state based on the response status.
         *
         * @param flow     the current flow
         * @param response the response of the submitted request
         */
        private fun handleResponse(flow: ExpeditedRegistrationFlow, response: ApiResponse) {
            flow.handleStatusResponse(response)
        }

        /**
         * Handles register with last four response code.
         */
        private fun handleRegisterResult(flow: ExpeditedRegistrationFlow, response: ApiResponse) {
            flow.handleRegistrationCode(response)
        }

        /**
         * Finishes handling an error on a retry of an expedited registration
         * 1. navigates back
         * 2. shows a generic register error
         */
        private fun finishRegistrationError(flow: ExpeditedRegistrationFlow) {
            //1 navigate back
            flow.sypi.activeView.goBack()
            //2 error alert
            ErrorDialogs.showGenericError(flow.sypi.eventTracker, "register")
        }
    }
}
