/*
 * Runs the quick-screen credit acceptance flow for an AcceptancePreFill prefill. submitApplication
 * takes the cached form state, builds an acceptance request for the prefill's acceptance id, sends
 * it on a background thread and records the submit. The blocking response is posted back to the UI
 * thread and passed to processResponse. When a decision is presented, the store is notified, the
 * banner is loaded, and the saved apply preference and cached state are cleared.
 */
package com.obrito.plugin

internal class QuickScreen(sypi: SypiContext) : BaseScreen(sypi)
{
    val screenId: String
    val quickFormHelper: FirmCreditOfferTracker

    init
    {
        val data = sypi.preFillData
        // A QuickScreen can only be built from AcceptancePreFill prefill; any other type fails
        // construction here.
        if (data !is AcceptancePreFill) throw IllegalArgumentException("QuickScreen")
        screenId = data.acceptanceId
        quickFormHelper = FirmCreditOfferTracker(sypi, data)
    }

    override fun submitApplication()
    {
        profileStore.getCachedState().let {
            profileStore.setCachedState(it)
            sendAsync(QuickScreenAcceptanceRequest(context, it).buildAcceptanceRequest(screenId), it)

            quickFormHelper.trackSubmit()
        }
    }

    fun sendAsync(req: SypiRequest, formData: FormData)
    {
        // sendRequest blocks while it waits for the response, so it must only run off the UI
        // thread.
        context.runInBackground(Runnable { sendRequest(req, formData) })
    }

    private fun sendRequest(req: SypiRequest, formData: FormData)
    {
        req.blockAndGetSyfResponse().let {
            context.postToUiThread(Runnable { handleResponse(it, formData)})
        }
    }

    private fun handleResponse(el: ApiResponse, formData: FormData)
    {
        processResponse(el, formData)
    }

    override fun createApplyResponse(resp: ApiResponse, formData: FormData): ApplyResponse
    {
        return resp.rawJson?.let {
            ApplyResult(it, formData)
        } ?: throw IllegalArgumentException("Can not be here")
    }

    override fun presentApplyResponse(applyResp: ApplyResponse)
    {
        profileStore.notifyDecision(applyResp)
        profileStore.loadBanner(applyResp)
        profileStore.clearApplyPref()
        profileStore.setCachedState(null)
    }
}
