/*
 * Routes an ApiResponse from an apply request to an error hook, a delivery hook, or an
 * apply-decision screen, and leaves the two hooks and optional factory overrides to subclasses.
 * handleRequest gets the response from the request and passes it to routeResponse, which checks
 * the status first, then the delivery action, then the parsed decision. A decision is turned into
 * an ApplyResponse on a background task through createApplyResponse. On the UI thread that result
 * goes to the pre-fill manager and is shown as the APPLY screen. Approvals use createFormControl
 * and the fraud, declined and referred outcomes use createResponseControl, so a subclass changes
 * the screens by overriding those factories.
 */
package com.obrito.plugin

abstract class BaseResponseHandler(sypi: PlugInManager) {

    val sdk = sypi

    open fun handleRequest(req: SypiRequest, formData: FormData) {
        req.blockAndGetSyfResponse().let {
            routeResponse(it, formData)
        }

        return
    }

    /**
     * The status check runs before the action is parsed, so a 404 with a body goes to onHttpError
     * even if its action is delivery. Any action other than the four decisions also goes to
     * onHttpError.
     */
    open fun routeResponse(resp: ApiResponse, formData: FormData) {
        if (isRetryableError(resp)) {
            onHttpError(resp)
            return
        }

        if ( isDeliveryAction(resp) ) {
            onDeliveryAction(resp)
            return
        }

        val action = SypiResponse.parseAction(resp.action)

        when (action) {
            SypiResponse.ResponseAction.FRAUD -> scheduleResponse(resp, formData)
            SypiResponse.ResponseAction.DECLINED -> scheduleResponse(resp, formData)
            SypiResponse.ResponseAction.REFERRED -> scheduleResponse(resp, formData)
            SypiResponse.ResponseAction.APPROVAL -> scheduleFormResponse(resp, formData)
            else -> onHttpError(resp)
        }

        return
    }

    abstract fun onHttpError(resp: ApiResponse)
    abstract fun onDeliveryAction(resp: ApiResponse)

    open fun createApplyResponse(resp:ApiResponse, formData: FormData): ApplyResponse {
        return ApprovalInfo(resp, formData)
    }

    open fun createFormControl(applyResp:ApplyResponse, formData:FormData):ViewProvider {
        val path = formData.path
        return ApprovedPresenter(sdk, applyResp, path)
    }

    fun isDeliveryAction(resp: ApiResponse):Boolean {
        val action = SypiResponse.parseAction(resp.action)
        return (action == SypiResponse.ResponseAction.DELIVERY)
    }

    open fun createResponseControl(applyResp:ApplyResponse, formData:FormData):ViewProvider {
        return ApplyDeniedPresenter(sdk, applyResp)
    }

    open fun presentApplyResponse(applyResp: ApplyResponse) {
        val preFill = sdk.getPreFillManager()
        preFill.prefillData = applyResp.prefillData
        preFill.notifyDecision(applyResp)
        preFill.loadBanner(applyResp)
        preFill.clearApplyPref()
        preFill.cachedState = null
    }

    fun showApplyView(viewControl: ViewProvider) {
        val builder = NavigationEvent.ActionBuilderBase()
        builder.setStartScreen(FlowScreen.APPLY)
        builder.addScreen(FlowScreen.APPLY, viewControl)
        sdk.activeView.navigate(builder.build())
    }

    /**
     * With no raw JSON body the range test is skipped and the response counts as retryable. For
     * example, code 200 with a body returns false, while 404 with a body returns true.
     */
    fun isRetryableError(resp:ApiResponse): Boolean {
        // a response with a body counts as retryable only for status codes 400 to 504
        if (resp.rawJson != null) {
            val httpErrStart = Integer.parseInt("400")
            val httpErrEnd = Integer.parseInt("504")
            val httpCode = resp.codeAsInt.toInt()

            if ( httpErrStart > httpCode || httpCode > httpErrEnd ) {
                return false
            }
        }

        return true
    }

    fun scheduleResponse(resp: ApiResponse, formData: FormData) {
        sdk.getActiveView().showLoading()

        sdk.runInBackground {
            val applyResp = createApplyResponse(resp, formData)

            sdk.postToUiThread {
                presentApplyResponse(applyResp)

                showApplyView(createResponseControl(applyResp, formData))
            }

            sdk.getActiveView().hideLoading()
        }
    }

    fun scheduleFormResponse(resp: ApiResponse, formData: FormData) {
        sdk.getActiveView().showLoading()

        sdk.runInBackground {
            val applyResp = createApplyResponse(resp, formData)

            sdk.postToUiThread {
                presentApplyResponse(applyResp)

                showApplyView(createFormControl(applyResp, formData))
            }

            sdk.getActiveView().hideLoading()
        }
    }
}
