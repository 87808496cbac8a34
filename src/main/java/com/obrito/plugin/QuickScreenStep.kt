/*
 * Runs the quickscreen offer lookup as a flow step. Creating the view shows loading and starts a
 * background get_quickscreen_offer request that uses the prefill's last name and acceptance id. A
 * successful response is copied into the prefill, and the flow then moves on the UI thread to the
 * apply screen backed by QuickScreenPresenter. A failed response moves to the apply screen backed
 * by OfferFailureController instead. Back closes the active view.
 */
package com.obrito.plugin

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.google.gson.JsonObject
import com.dratara.sdk.utility.JsonTool

internal class QuickScreenStep(
    private val sypi: SypiContext,
    private val scriptAction: QuickScreenAction
) : ViewProvider, ToolbarAware, ToolbarConfigurable {

    /**
     * Returns an empty placeholder; the real screen arrives later through navigation, once the
     * offer response is handled.
     */
    override fun createView(context: Context): View {
        sypi.activeView.showLoading()
        startApply()
        return FrameLayout(context)
    }

    override fun configureToolbar(toolbarControl: ToolbarControl) {
        toolbarControl.setActionIcon(null)
    }

    override fun onBack() {
        cancelFlow()
    }

    override fun isCloseable() = true
    override fun isFullWidth() = false

    fun cancelFlow() {
        sypi.activeView.close()
    }

    /**
     * Sends the start event, tagged with whether the prefill was already filled, before issuing
     * the request off the main thread.
     */
    fun startApply() {
        sypi.eventTracker.buildLabeledEvent("apply", "client hosted quickscreen apply start", "tap apply")
            .setApplyPrefilled(scriptAction.preFillData.isPrefilled)
            .send()
        sypi.runInBackground {
            applyOfferResponse()
        }
    }

    fun applyWithForm(preFilledData: AcceptancePreFill) {
        val action = NavigationEvent.ActionBuilderBase()
            .setScreen(FlowScreen.APPLY, QuickScreenPresenter(sypi, preFilledData)).build()
        sypi.activeView.navigate(action)
        sypi.activeView.showCurrentScreen()
    }

    fun sendApplyRequest() {
        val action = NavigationEvent.ActionBuilderBase()
            .setScreen(FlowScreen.APPLY, OfferFailureController(sypi)).build()
        sypi.activeView.navigate(action)
        sypi.activeView.showCurrentScreen()
    }

    /**
     * Runs on the background thread started by startApply, and the response's raw JSON is treated
     * as the offer.
     */
    fun applyOfferResponse() {
        val req = buildOfferRequest(scriptAction)
        val resp = ApiResponse.fromRequest(req)
        handleOfferResponse(resp, resp.rawJson)
        // Ends the loading that createView showed.
        sypi.activeView.hideLoading()
    }

    /**
     * The phone falls back from mobile to home to work. Only the mobile branch sets the mobile
     * flag to true. The territory field fills state.
     */
    fun fillApplicant(preFilledData: AcceptancePreFill, offer: JsonObject) {
        preFilledData.firstName = JsonTool.getStringOrEmpty(offer, "first_name")
        preFilledData.lastName = JsonTool.getStringOrEmpty(offer, "last_name")

        val primaryPhone = JsonTool.getStringOrNull(offer, "mobile_phone_number")
        if (primaryPhone != null) {
            preFilledData.primaryPhone = primaryPhone
            preFilledData.setIsMobilePhone(true)
        } else {
            val phone = JsonTool.getStringOrNull(offer, "home_phone_number")
                ?: JsonTool.getStringOrEmpty(offer, "work_phone_number")
            preFilledData.primaryPhone = phone
            preFilledData.setIsMobilePhone(false)
        }

        preFilledData.address1 = JsonTool.getStringOrEmpty(offer, "address1")
        preFilledData.address2 = JsonTool.getStringOrEmpty(offer, "address2")
        preFilledData.city = JsonTool.getStringOrEmpty(offer, "city")
        preFilledData.state = JsonTool.getStringOrEmpty(offer, "territory")
        preFilledData.zipCode = JsonTool.getStringOrEmpty(offer, "zip")
        preFilledData.productType = JsonTool.getStringOrEmpty(offer, "product_type")
        preFilledData.fillValue = JsonTool.getString(offer, "dc_mmc_code", "apply_approval_plcc")
    }

    private fun handleOfferResponse(
        resp: ApiResponse,
        offer: JsonObject?
    ) {
        val responseCode = resp.code
        // A failure is any code other than 200 (compared ignoring case) or a missing JSON body;
        // for example, code 500 with a body still counts as failed.
        if (isOfferFailed(responseCode, offer)) {
            sypi.postToUiThread {
                sendApplyRequest()
            }
            return
        }

        fillApplicant(scriptAction.preFillData, offer ?: JsonObject())
        sypi.postToUiThread {
            applyWithForm(scriptAction.preFillData)
        }
    }

    internal fun isOfferFailed(responseCode: String?, offer: JsonObject?) =
        !"200".equals(responseCode, true) || offer == null

    internal fun buildOfferRequest(scriptAction: QuickScreenAction): SypiRequest {
        val request = SypiRequest("get_quickscreen_offer")
        request.addParam("last_name", scriptAction.preFillData.lastName)
        request.addParam("acceptance_id", scriptAction.preFillData.acceptanceId)
        return request
    }
}
