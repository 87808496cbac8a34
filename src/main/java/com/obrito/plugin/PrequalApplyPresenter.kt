/*
 * Drives the prequalification review screen of the apply flow. It builds the view, fills it with
 * the stored form data, and turns the view's edit, continue and disclaimer taps into navigation,
 * cached apply state and analytics events. setPrequal must run before createView for the view to
 * receive applicant data. The view is held weakly, and each newly created view replaces the old
 * one as the presenter's target.
 */
package com.obrito.plugin

import android.content.Context
import java.lang.ref.WeakReference

internal class PrequalApplyPresenter() : ViewProvider,
    BackHandler, ToolbarConfigurable {
    private lateinit var sypi: PlugInManager
    private lateinit var analyticsService: AnalyticsTracker
    private lateinit var applyService: ApplyManager
    private var prequal: FormData? = null
    /**
     * Weak, so the presenter does not keep a discarded view alive; get returns null once that view
     * has been collected.
     */
    private var viewRef = WeakReference<PrequalApplyView?>(null)

    constructor(_sypi: PlugInManager) : this() {
        sypi = _sypi
        analyticsService = sypi.eventTracker
        applyService = sypi.preFillManager
    }

    override fun configureToolbar(toolbarControl: ToolbarControl) {
        toolbarControl.reset()
        toolbarControl.setNavigationClickListener {
            analyticsService.buildLabeledEvent("apply",
                "apply navigation", "tap back")
                .cd1("prequal").cd2("prequal").send()
            sypi.activeView.goBack()
        }
        // Close goes back like the navigation button but also clears the apply state; returning
        // true marks the menu click as handled.
        toolbarControl.setMenuItemClickListener {
            analyticsService.buildLabeledEvent("apply",
                "apply navigation",
                "tap close").cd1("prequal").cd2("prequal").send()
            sypi.activeView.goBack()
            applyService.resetApplyState()
            true
        }
    }

    /**
     * The system back action clears the apply state, while the toolbar back arrow only goes back.
     */
    override fun onBackPressed() = applyService.resetApplyState()

    override fun createView(context: Context?): PrequalApplyView? {
        context ?: return null
        val view = buildView(context)
        // detach the previously created view from this presenter
        viewRef.get()?.setPresenter(null)
        viewRef = WeakReference(view)
        view.setPresenter(this)
        view.applyStyle(sypi.profileFlow)
        prequal?.let { view.setApplicantData(it) }
        analyticsService.buildScreenView("apply prequal eligibility verify")
                .cd1cd2("prequal")
                .prs("2")
                .setApplyPrefilled(sypi.preFillData != null).send()
        return view
    }

    private fun trackPhoneDisclosure() {
        analyticsService.buildLabeledEvent("apply",
            "prequal verify",
            "tap phone disclosure")
                .send()
    }

    internal fun setPrequal(m: FormData?) {
        // After this call prequal is always a new non-null FormData, even when m is null.
        prequal = FormData(m)
        applyService.setCachedState(prequal)
    }

    internal fun buildView(context: Context) = PrequalApplyView(context)

    override fun isFullWidth() = true

    internal fun onEditClicked() {
        prequal?.fromPrequal = true
        prequal?.editing = true
        prequal?.setPrequalCode("")
        // The flags are cached before navigation, so the cached state already reflects them when
        // the next screen opens.
        applyService.setCachedState(prequal)
        sypi.activeView.navigate(
            FlowScreen.APPLY,
            ApplyProfileController(sypi, false, false)
        )
        analyticsService.buildLabeledEvent("apply",
            "prequal verify",
            "tap edit")
                .send()
    }

    internal fun onContinueClicked() {
        prequal?.fromPrequal = true
        prequal?.editing = false
        val data = PrequalDetailsController(sypi)
        // When prequal was never set, the details controller gets no prefill data and a null state
        // is cached.
        prequal?.let { data.setPrefillData(it) }

        applyService.setCachedState(prequal)
        sypi.activeView.navigate(FlowScreen.APPLY, data)
        analyticsService.buildLabeledEvent("apply",
            "prequal verify",
            "tap continue")
                .send()
    }

    internal fun showPhoneDisclaimer() {
        val disclaimerBottomSheet =
            DisclaimerBottomSheet.newInstance(PlugInManager.getCurrentActivity().resources
                .getString(R.string.sypi_mobile_phone_disclaimer))
        sypi.dataStore.showDialog(
            disclaimerBottomSheet,
            "Disclaimer"
        )
        trackPhoneDisclosure()
    }

}
