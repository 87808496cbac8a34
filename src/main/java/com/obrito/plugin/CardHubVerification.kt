/*
 * Runs the Card Hub identity check on top of AbstractOtpFlow. It builds eligibility requests from
 * CVV and date of birth or from SSN and ZIP, plus a risk-evaluation request whose result is posted
 * back to the UI thread. Each response then goes to the account screen, the customer-service
 * contact dialog or back. The last built request is kept so cancel can stop it, and the finished
 * flag set by cancel makes later responses pass and errors stay silent. The instance subscribes to
 * the event bus when built, and onEvent reacts only to the retry event name that onResponse gives
 * the contact dialog.
 */
package com.obrito.plugin

import com.dratara.sdk.utility.UiThreadUtil
import com.obrito.plugin.otp.OtpCallbacks
import com.obrito.plugin.otp.OtpPhoneAndDeliveryMethods

class CardHubVerification(private val sypi: SypiContext, private val eligibilityService: EligibilityService) :
  AbstractOtpFlow(sypi, eligibilityService), EventBusHelper.EventSubscriber {

  /**
   * Holds the request built most recently by createLoginRequest, createAltRequest or buildRequest,
   * and cancel stops only this one.
   */
  private var currentRequest: SypiRequest? = null
  /**
   * Copied into each new presenter's isLoading by createVerifier.
   */
  private var cardHubFlag = false
  /**
   * Set only by cancel and never reset here; once true, isValidResponse returns true for any
   * response and showError does nothing.
   */
  private var finished = false

  init {
    EventBusHelper.subscribe(this)
  }

  override fun createLoginRequest(encryptedCvv: String, encryptedDob: String): ApiResponse {
    val request = VirtualTokenRequests.eligibilityByCvvDobRequest(encryptedCvv, encryptedDob)
    currentRequest = request
    return ApiResponse.buildResponse(request)
  }

  override fun createAltRequest(encryptedSsn: String, encryptedZip: String): ApiResponse {
    val request = VirtualTokenRequests.eligibilityBySsnZipRequest(encryptedSsn, encryptedZip)
    currentRequest = request
    return ApiResponse.buildResponse(request)
  }

  fun createVerifier(isCvv: Boolean): CardHubVerificationPresenter {
    val result = CardHubVerificationPresenter(sypi, eligibilityService, isCvv)
    result.isLoading = cardHubFlag
    return result
  }

  override fun getBiometricTitle(): String {
    return "Manual Verification"
  }

  override fun getBiometricSubtitle(): String {
    return "Verify to access Card Hub"
  }

  override fun isValidResponse(response: ApiResponse): Boolean {
    if (finished) {
      return true
    }

    // A card_hub_home action is valid only if a digital card parses from it, and the card is
    // stored in the page loader before the account screen opens. Failing that, a non-empty
    // customer-service phone is valid after the contact dialog is shown, and anything else is
    // invalid.
    return if ("card_hub_home" == response.action) {
      val card = CardHubFeatures.parseDigitalCard(response)
      if (card != null) {
        sypi.pageLoader.setDigitalCard(card)
        val activeView: Navigator = sypi.activeView
        activeView.navigate(AccountScreenDestination(sypi))
        true
      } else {
        false
      }
    } else if (response.customerServicePhone.isNotEmpty()) {
      showCustomerServicePhone(response)
      true
    } else {
      false
    }
  }

  fun showCustomerServicePhone(response: ApiResponse) {
    // Leaves the current screen before the dialog is shown; the last argument is null where
    // onResponse passes the retry event name.
    sypi.activeView.goBack()
    val analyticsService = sypi.eventTracker
    ErrorDialogs.showContactError(
        analyticsService,
        analyticsName,
        response.customerServicePhone,
        response.messageText,
        null
    )
  }

  override fun onEvent(eventName: Any?, payload: Array<Any?>?) {
    if (CARD_HUB_RETRY_EVENT == eventName) {
      val destination = NavigationEvent.ActionBuilderBase().screen(FlowScreen.ACCOUNT).build()
      sypi.activeView.navigate(destination)
    }
  }

  override fun buildRequest(): ApiResponse {
    val request = VirtualTokenRequests.evaluateRiskRequest()
    currentRequest = request
    return ApiResponse.buildResponse(request)
  }

  override fun submitInBackground() {
    // fetchResponseOnUi builds the risk request inside the executed task and posts handleResponse
    // to the UI thread.
    GpShopperSdk.execute({ fetchResponseOnUi(this) })
  }

  override fun getOtpType(): OtpCallbacks.OtpFlowType {
    return OtpCallbacks.OtpFlowType.CARD_HUB
  }

  override val analyticsName: String get() {
    return "card hub"
  }

  // Marks the flow as finished so later responses and errors are ignored
  fun cancel() {
    finished = true
    // Does nothing when no request has been built yet.
    currentRequest?.cancel()
  }

  override fun performAction(cvvMode: Boolean) {
    sypi.activeView.hideLoading()
    val verifier = createVerifier(cvvMode)
    sypi.activeView.navigate(verifier)

    val analyticsService = sypi.eventTracker
    // The SSN screen view carries the extra prs("2") value, and the CVV one does not.
    val builder = if (cvvMode) {
      analyticsService.buildScreenView("card hub verify cvv")
    } else {
      analyticsService.buildScreenView("card hub verify ssn").prs("2")
    }
    builder.send()
  }

  override fun onOtpMethods(otpPhoneAndDeliveryMethods: OtpPhoneAndDeliveryMethods) {
    sypi.activeView.hideLoading()
    super.onOtpMethods(otpPhoneAndDeliveryMethods)
  }

  override fun showError(errorMessage: String) {
    if (finished) {
      return
    }
    super.showError(errorMessage)
    // Steps back only after the base class has shown the error.
    sypi.activeView.goBack()
  }

  override fun onVerified() {
    val destination = NavigationEvent.ActionBuilderBase().screen(FlowScreen.ACCOUNT).build()
    sypi.activeView.navigate(destination)
  }

  override fun onResponse(response: ApiResponse) {
    // A 300 status with action "account" shows the contact dialog tagged with the retry event that
    // onEvent listens for. Any other response goes through the base handling, and then the stack
    // is reset to the account screen.
    if (response.statusCodeValue == 300 && response.action.equals("account")) {
      ErrorDialogs.showContactError(
          sypi.eventTracker,
          "otp passcode",
          response.customerServicePhone,
          response.messageText,
          CARD_HUB_RETRY_EVENT
      )
    } else {
      super.onResponse(response)
      sypi.activeView.resetTo(FlowScreen.ACCOUNT, AccountScreenDestination(sypi))
    }
  }

  companion object {
    private const val CARD_HUB_RETRY_EVENT = "card hub otp"

    private fun fetchResponseOnUi(instance: CardHubVerification) {
      val result = instance.buildRequest()
      UiThreadUtil.post(
          {
            deliverResponse(
                instance,
                result
            )
          }
      )
    }

    private fun deliverResponse(instance: CardHubVerification, response: ApiResponse) {
      instance.handleResponse(response)
    }
  }
}
