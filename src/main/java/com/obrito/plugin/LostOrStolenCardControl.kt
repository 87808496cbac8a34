/*
 * Runs the lost or stolen card report on top of the shared OTP flow. Creating the view starts a
 * background submission and returns an empty FrameLayout. A response with status 300 and action
 * "account" shows a contact-error dialog and sets a flag. While that flag is set, the "lost stolen
 * otp" event bus action navigates to the account screen, and any other response navigates there
 * directly. The CVV/DOB and SSN/ZIP verification requests, and the handling of valid results, go
 * to the LostStolenVerifier delegate.
 */
package com.obrito.plugin

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.obrito.plugin.otp.OtpCallbacks

class LostOrStolenCardControl(
    private val sypi: SypiContext,
    private val style: ActivityCardStrings,
    private val delegate: LostStolenVerifier
) : AbstractOtpFlow(sypi, EligibilityService()), ViewProvider, VerificationCallbacks, EventBusHelper.EventSubscriber {

    override fun getBiometricTitle(): String =
        "Manual Verification"

    override fun getBiometricSubtitle(): String =
        "Verify to lost or stolen card"

    override val analyticsName: String get() =
        "lost or stolen card"

    override fun getOtpType(): OtpCallbacks.OtpFlowType =
        OtpCallbacks.OtpFlowType.LOST_STOLEN

    init {
        // Subscribing at construction lets onEvent see the same "lost stolen otp" tag that is
        // passed to showContactError.
        EventBusHelper.subscribe(this)
    }

    // Set while this instance's own contact error is showing.
    private var awaitingContactError = false

    override fun createView(context: Context): View {
        submitInBackground()
        return FrameLayout(context)
    }

    override fun buildRequest(): ApiResponse {
        val request = sypi.newRequest("report_lost_stolen_evaluate_risk")
        request.markProfileIdPending()
        request.addFingerprint()
        return request.blockAndGetSyfResponse()
    }

    override fun finishRequest() {
        super.finishRequest()
        // Once the base class has finished, posts a navigation action that targets the account
        // screen with the tag "jc".
        sypi.activeView.post(
            NavigationEvent.ActionBuilderBase().target(
                FlowScreen.ACCOUNT,
                "jc"
            ).build()
        )
    }

    override fun configureToolbar(toolbarControl: ToolbarControl) {
        toolbarControl.setNavigationIcon(null)
        style.screenTitle.setTextAndDescription(toolbarControl.titleView)
    }

    public override fun onResponse(response: ApiResponse) {
        if (response != null && response.statusCodeValue == 300 && response.action == "account") {
            awaitingContactError = true
            ErrorDialogs.showContactError(
                sypi.eventTracker,
                analyticsName,
                response.customerServicePhone,
                response.messageText,
                "lost stolen otp"
            )
        } else {
            super.onResponse(response)
            sypi.activeView.navigate(FlowScreen.ACCOUNT, LostStolenController(sypi))
        }
    }

    override fun onEvent(action: Any?, vararg data: Any?) {
        if ("lost stolen otp" == action && awaitingContactError) {
            // The flag is cleared before navigating, so a repeated event does not navigate a
            // second time.
            awaitingContactError = false
            sypi.activeView.navigate(FlowScreen.ACCOUNT, LostStolenController(sypi))
        }
    }

    override fun createLoginRequest(encryptedCvv: String, encryptedDob: String): ApiResponse {
        return delegate.reportWithCvvDob(sypi, encryptedCvv, encryptedDob)
    }

    override fun createAltRequest(encryptedSsn: String, encryptedZip: String): ApiResponse {
        return delegate.reportWithSsnZip(sypi, encryptedSsn, encryptedZip)
    }

    override fun isValidResponse(response: ApiResponse): Boolean {
        // An empty customer service phone counts as success: the response is handed to the
        // delegate and true is returned. Any phone number returns false.
        if (response.customerServicePhone.isEmpty()) {
            delegate.sendResponse(sypi, response)
            return true
        }
        return false
    }

    override fun isFullWidth(): Boolean =
        false

    override fun performAction(isLogin: Boolean) {
        // isLogin picks the CVV screen name, otherwise the SSN one. Both paths then open
        // LostStolenCardFlow with the same flag and delegate.
        if (isLogin) {
            sypi.eventTracker.buildScreenView("lost or stolen card verify cvv").send()
        } else {
            sypi.eventTracker.buildScreenView("lost or stolen card verify ssn").send()
        }
        val navigator = sypi.activeView
        navigator.navigate(LostStolenCardFlow(sypi, isLogin, delegate))
    }
}
