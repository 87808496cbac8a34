/*
 * Drives the prequal additional-details screen. createView builds the view, registers this
 * controller as its listener, refills the form from any cached FormData and sends a screen-view
 * event. onContinue caches the submitted values and shows loading, then calls the prequal init
 * service in the background and moves to the approval, no-offer or failure screen depending on the
 * response. prefillData is shared by setPrefillData, onContinue and createView, so the last
 * submitted or prefilled values come back whenever the view is rebuilt. Companion functions handle
 * the toolbar's back and close actions.
 */
package com.obrito.plugin

import android.content.Context
import android.view.MenuItem
import android.view.View

import com.obrito.plugin.apply.prequal.networking.PrequalInitResponse

import java.lang.ref.WeakReference

class PrequalDetailsController(val sypi: PlugInManager) :
    ViewProvider, ToolbarConfigurable, BackHandler {

    /**
     * Holding the view weakly means this controller does not keep it alive; each createView call
     * replaces it.
     */
    var viewRef: WeakReference<PrequalDetailsView> = WeakReference(null)
    var prefillData: FormData? = null
        private set
    /**
     * This is only recomputed in setPrefillData, so onContinue leaves it unchanged.
     */
    var emailMissing = false

    override fun isFullWidth() = true

    override fun createView(context: Context): PrequalDetailsView {
        val view = buildView(context)

        // The previous view is detached first, so a stale view can no longer call back into this
        // controller.
        viewRef.get()?.setControlListener(null)
        viewRef = WeakReference(view)
        view.setControlListener(this)
        prefillData?.let { view.populateForm(it) }

        val control = sypi.profileFlow
        view.bindPrequalSection(control)

        // This flag comes from the manager's prefill data, not from this controller's prefillData
        // field.
        val isPrefill = sypi.getPreFillData() != null
        sypi.getEventTracker()
            .buildScreenView("apply prequal additional details")
            .cd1cd2("prequal")
            .prs("3")
            .setApplyPrefilled(isPrefill)
            .send()

        return view
    }

    fun buildView(context: Context): PrequalDetailsView = PrequalDetailsView(context)

    override fun configureToolbar(toolbarControl: ToolbarControl) {
            // The lambdas pass this controller to the companion handlers, which reach the active
            // view through sypi.
            toolbarControl.setNavigationListener { onBackClick(this, it) }
            toolbarControl.addMenuItem("Close", R.drawable.sypi_ic_close) { onMenuItemSelected(this, it) }
    }

    /**
     * This only records the back-tap event; the toolbar's navigation listener performs the actual
     * goBack.
     */
    override fun onBack() {
        trackBackTap()
    }

    fun setPrefillData(data: FormData) {
        // Stores a new FormData built from data, not the caller's instance.
        prefillData = FormData(data)
        sypi.getPreFillManager().setCachedState(prefillData)
        // A null or "" email sets the flag to true.
        emailMissing = prefillData?.emailAddress.isNullOrEmpty()
    }

    override fun trackBackTap() {
        sypi.getEventTracker()
            .buildLabeledEvent("apply", "apply navigation", "tap back")
            .cd1("prequal")
            .cd2("prequal")
            .send()
    }

    fun onConsentClick() {
        val track = sypi.getEventTracker()
        track.buildLabeledEvent("apply", "prequal eligibility additional details", "tap consent to electronic communications")
            .cd1cd2("prequal")
            .send()
        AppUtils.openUrl(sypi.profileFlow.configReader.getLink("electronicConsent"))
    }

    fun onContinue(values: FormData) {
        // Unlike setPrefillData, this keeps the caller's instance itself, not a new FormData.
        prefillData = values
        sypi.getPreFillManager().setCachedState(prefillData)
        val track = sypi.getEventTracker()
        track.buildLabeledEvent("apply", "prequal eligibility additional details", "tap continue").send()
        sypi.getActiveView().showLoading()
        sypi.runInBackground {
            val response: PrequalInitResponse = PrequalInitService(sypi).fetchPrequalInit(values)
            // There are three outcomes: success goes to approval with the response, the no-offer
            // case goes to PrequalControl with the key code, and anything else goes to the failure
            // screen.
            if (response.isApiCallSuccessful()) {
                sypi.getActiveView().navigate(PrequalApprovalPresenter(sypi, response))
            } else if (response.isNoPreQualOfferCase()) {
                // A null key_code is passed on as an empty string.
                val code = response.key_code ?: ""
                sypi.getActiveView().navigate(PrequalControl(sypi, code))
            } else {
                sypi.getActiveView().navigate(PrequalOfferFailureController(sypi))
            }
            // Loading is hidden only after navigation has been requested, inside the background
            // block.
            sypi.getActiveView().hideLoading()
        }
    }

    fun onStatementPreferenceChanged(isElectronic: Boolean) {
        val track = sypi.getEventTracker()
        val action = when (isElectronic) {
            true -> "tap electronic"
            false -> "tap paper"
        }
        track.buildLabeledEvent("apply", "select statement preference", action)
            .cd1("prequal")
            .cd2("prequal")
            .send()

    }

    companion object {
        fun onBackClick(controller: PrequalDetailsController, view: View) {
            controller.sypi.getActiveView().goBack()
        }

        fun onMenuItemSelected(controller: PrequalDetailsController, item: MenuItem): Boolean {
            val prefillManager = controller.sypi.getPreFillManager()
            prefillManager.trackClose("prequal")
            // The apply state is cleared before choosing where to go, so a later apply starts
            // without this session's cached data.
            prefillManager.resetApplyState()
            val activeView = controller.sypi.getActiveView()
            // The user returns to the apply screen only when the SDK was not opened by the host
            // app and apply-only mode is off. For example, a HOST_APP origin always closes the
            // view.
            when(SdkState.getInstance().source != SdkState.Origin.HOST_APP && !controller.sypi.isApplyOnly()) {
                true -> {
                    val nav = NavigationEvent.ActionBuilderBase()
                        .destination(FlowScreen.APPLY)
                        .build()
                    activeView.navigate(nav)
                }
                else -> activeView.close()
            }
            // Returning true marks the menu item as handled.
            return true
        }


    }
}
