/*
 * Drives the prequal eligibility screen: it builds the view, tracks analytics for each tap, and
 * turns a submitted SSN into a carrier lookup run in the background. The lookup result decides the
 * next screen. A name match with pre-fill data, or a profile with no pre-fill data, goes to
 * PrequalApplyPresenter. A mismatch, a missing request or profile, or any exception goes to
 * ApplyProfileController. The prefillAvailable flag, cleared by fillManually, stops later prefill
 * screen views from being tracked.
 */
package com.obrito.plugin

import android.content.Context
import android.text.TextUtils
import android.view.MenuItem
import com.obrito.plugin.utility.SypiLog
import java.lang.ref.WeakReference

class PrequalEligibilityPresenter(private val sypi: PlugInManager) : ViewProvider, ToolbarConfigurable, BackHandler {
    private val payfoneService = sypi.uiController
    private val analyticsService = sypi.eventTracker
    private val styleService = sypi.profileFlow
    /**
     * Held weakly so the presenter does not keep a closed view alive; loadBanner does nothing once
     * it is cleared.
     */
    private var viewRef = WeakReference<PrequalView?>(null)

    var prefillAvailable = true

    override fun createView(context: Context): PrequalView {
        val view = buildView(context)
        // The previous view is detached from this presenter before the new one takes its place.
        viewRef.get()?.setViewProvider(null)
        viewRef = WeakReference(view)
        view.setViewProvider(this)
        val companyName = sypi.profileFlow.companyName
        view.applyStyle(sypi.profileFlow, companyName)

        // Banner and screen-view tracking run after viewRef points at the new view, so the banner
        // reaches it.
        loadBanner()
        trackPrefillView()

        return view
    }

    fun buildView(context: Context): PrequalView {
        return PrequalView(context)
    }

    override fun onShow() {
        onHidden()
    }

    override fun isFullWidth(): Boolean {
        return true
    }

    override fun configureToolbar(toolbarControl: ToolbarControl) {
        toolbarControl.setIcon(null)
        toolbarControl.setMenuClickListener { onMenuClose(this, it) }
    }

    private fun onHidden() {
    }

    /**
     * An empty SSN is ignored with no event. Otherwise the loading message is shown and
     * loadPayfoneData runs through runInBackground.
     */
    fun submitSsn(ssn: String) {
        if (TextUtils.isEmpty(ssn)) {
            return
        }

        analyticsService
                .buildLabeledEvent("apply", "prequal eligibility", "tap continue")
                .send()

        sypi.getActiveView().showLoadingMessage("")
        sypi.runInBackground { runLookup(this, ssn) }
    }

    fun trackPrefillView() {
        if (!prefillAvailable) {
            return
        }

        // The screen view reports whether pre-fill data exists, not whether it matched.
        val prefill = sypi.getPreFillData()

        sypi.eventTracker
                .buildScreenView("apply prequal eligibility")
                .cd1("prequal")
                .cd2("prequal")
                .prs("1")
                .setApplyPrefilled(prefill != null)
                .send()
    }

    fun loadBanner() {
        val banner = sypi.getErrorScreenHandler().getBanner("prequal_eligibility", null, true)
        // If the view is gone nothing loads; a null banner passes a null URL and label.
        viewRef.get()?.getTopBanner()?.also {
            ImageLoader.load(banner?.imageUrl, it)
            it.contentDescription = banner?.accessibilityLabel
        }
    }

    fun openCreditTerms() {
        analyticsService
                .buildLabeledEvent("apply", "prequal eligibility", "tap credit terms & conditions")
                .send()

        AppUtils.openUrl(sypi.getPreFillManager().getTermsText())
    }

    fun openUsageAgreement() {
        analyticsService
                .buildLabeledEvent("apply", "prequal eligibility", "tap online usage agreement")
                .send()

        val url = styleService.getConfigReader().getLink("internetPrivacyPolicy")
        AppUtils.openUrl(url)
    }

    fun openPrivacyPolicy() {
        analyticsService.buildEvent()
                .setEventType(TrackingEvent.EventType.Event)
                .ec("apply")
                .ea("prequal eligibility")
                .el("tap privacy policy")
                .send()

        val url = styleService.getConfigReader().getLink("syncbPrivacy")
        AppUtils.openUrl(url)
    }

    fun openOfferDetails() {
        sypi.getDataStore().store(PrequalAnalyticsHandler(analyticsService), "offerDetails")

        analyticsService
                .buildLabeledEvent("apply", "prequal eligibility", "tap offer details")
                .send()
    }

    fun fillManually() {
        payfoneService.sendPrefill()
        // Clearing the flag makes later trackPrefillView calls send nothing.
        prefillAvailable = false

        analyticsService
                .buildLabeledEvent("apply", "prequal eligibility", "tap fill manually")
                .send()

        sypi.getActiveView().navigate(FlowScreen.APPLY, ApplyProfileController(sypi, false, true))
    }

    /**
     * checkEligibility runs before the request is built, and the SSN is passed on exactly as
     * given.
     */
    fun loadPayfoneData(ssn: String) {
        payfoneService.checkEligibility()
        val last4SSN = ssn
        val request = payfoneService.buildLastFourSsnRequest(last4SSN)

        // A null request stops here with the prefill error screen.
        if (request == null) {
            showPrefillError()
            return
        }

        try {
            val payfoneResponse = request.execute()
            // No parsed profile leads to the error screen; with no pre-fill data the carrier
            // profile is shown directly.
            payfoneService.parseUserInfo(payfoneResponse)?.also { payfoneProfile ->
                sypi.getPreFillData()?.also { prefill ->
                    // carrier data is only used when its name matches the pre-fill data
                    if (payfoneProfile.firstName.trim { it <= ' ' }.equals(prefill.firstName.trim { it <= ' ' }, ignoreCase = true) &&
                            payfoneProfile.lastName.trim { it <= ' ' }.equals(prefill.lastName.trim { it <= ' ' }, ignoreCase = true)) {

                        // Names match after trimming and ignoring case, for example " Ann " and
                        // "ANN". The pre-fill copy then takes the carrier fields and is marked as
                        // mobile and verified.
                        FormData(prefill).also {
                            it.mergeFrom(payfoneProfile)
                            it.setIsMobilePhone(true)
                            it.payfoneVerified = true

                            analyticsService.buildEvent().setEventType(TrackingEvent.EventType.Event)
                                    .ec("apply")
                                    .ea("prequal sdp data matching")
                                    .setApplyPrefilled(true)
                                    .el("match")
                                    .send()

                            showPayfoneResult(it)
                        }
                    } else {
                        analyticsService.buildEvent().setEventType(TrackingEvent.EventType.Event)
                                .ec("apply")
                                .ea("prequal sdp data matching")
                                .setApplyPrefilled(false)
                                .el("no match")
                                .send()

                        // On a name mismatch the user goes to the manual apply form with no error
                        // message.
                        sypi.getActiveView().navigate(FlowScreen.APPLY, ApplyProfileController(sypi, false, true))
                        sypi.getActiveView().hideLoading()
                    }
                } ?: showPayfoneResult(payfoneProfile)

            } ?: showPrefillError()

        } catch (ex: Throwable) {
            // Any Throwable, including ones from execute or parsing, ends on the prefill error
            // screen.
            SypiLog.logStackTrace(ex)
            showPrefillError()
        }
    }

    fun showPrefillError() {
        // The no-match event is sent only when pre-fill data exists.
        sypi.getPreFillData()?.also {
            analyticsService.buildEvent().setEventType(TrackingEvent.EventType.Event)
                    .ec("apply")
                    .ea("prequal sdp data matching")
                    .setApplyPrefilled(true)
                    .el("no match")
                    .send()
        }

        sypi.getActiveView().hideLoading()

        val error = styleService.getRef("apply", "prequal", "prefillError").value
        val controller = ApplyProfileController(sypi, false, true)
        // Navigation comes before showMessage, which receives the style value under
        // apply/prequal/prefillError.
        sypi.getActiveView().navigate(controller)
        sypi.getActiveView().showMessage(1, error)
    }

    fun showPayfoneResult(data: FormData) {
        // The form data goes to a fresh PrequalApplyPresenter before navigation, and loading is
        // hidden afterwards.
        val controller = PrequalApplyPresenter(sypi)

        controller.setPrequal(data)
        sypi.getActiveView().navigate(FlowScreen.APPLY, controller)
        sypi.getActiveView().hideLoading()
    }

    companion object {
        /**
         * Sends the close event with both custom dimensions set to prequal, closes the active
         * view, and returns true to mark the item handled.
         */
        fun onMenuClose(presenter: PrequalEligibilityPresenter, item: MenuItem): Boolean {
            presenter.analyticsService
                    .buildLabeledEvent("apply", "apply navigation", "tap close")
                    .cd1cd2("prequal")
                    .send()

            if (presenter.sypi.isApplyOnly()) {
                presenter.sypi.getActiveView().close()
            } else {
                presenter.sypi.getActiveView().close()
            }

            return true
        }

        /**
         * Entry point for the background task started by submitSsn.
         */
        fun runLookup(presenter: PrequalEligibilityPresenter, ssn: String) {
            presenter.loadPayfoneData(ssn)
        }
    }
}
