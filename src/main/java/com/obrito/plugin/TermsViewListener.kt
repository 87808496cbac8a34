package com.obrito.plugin

import android.content.Context

/**
 * The apply terms step: shows the credit terms (TermsAndConditionsView), takes the applicant's
 * acceptance and then submits the application through [finalStep]. A failed submission brings the
 * terms back with an error message.
 */
open class TermsViewListener(
    val sypi: SypiContext,
    val finalStep: ApplyFlowPresenter
) : ViewProvider, ToolbarConfigurable, BackHandler, ApplyFlowPresenter.ResponseListener {

    /**
     * The usual apply flow: the continuation the apply manager chooses (QuickScreen or the
     * credit card application).
     */
    constructor(sypi: SypiContext) : this(sypi, sypi.preFillManager.createContinuation())

    private var viewRef: TermsAndConditionsView? = null
    private var accepted = false
    private var agreed = false

    init {
        finalStep.setListener(this)
    }

    override fun createView(context: Context): android.view.View {
        val view = newView(context)
        view.setListener(this)
        view.applyConfig(sypi.profileFlow)
        view.setBanner(sypi.preFillManager.banner)
        view.setIsTermsAndConditionsCheck(accepted)
        view.loadUrl(getApplyTermsUrl())
        viewRef = view
        sypi.eventTracker.buildScreenView("apply terms").cd1cd2(label()).send()
        return view
    }

    /** The terms view; the prequal terms step shows its own kind. */
    open fun newView(context: Context): TermsAndConditionsView = TermsAndConditionsView(context)

    override fun configureToolbar(toolbarControl: ToolbarControl) {
        MenuActions.addCloseItem(toolbarControl) { MenuActions.submitApplication(sypi, label()) }
    }

    /**
     * Back first walks back through the pages opened inside the terms.
     */
    override fun onBackPressed() {
        val view = viewRef
        if (view != null && view.canNavigateBack()) {
            view.goBack()
        } else {
            sypi.preFillManager.trackBack(sypi.preFillManager.cachedState)
        }
    }

    override fun isFullWidth() = true

    /**
     * The terms document: a page for the product the applicant applies for.
     */
    open fun getApplyTermsUrl(): String = sypi.preFillManager.termsText ?: ""

    /**
     * The product type the terms are for, as the server names it.
     */
    open fun rawProductType(): String = sypi.preFillData?.productType ?: ""

    /**
     * The product's display name.
     */
    open fun productTypeStyle(): String = sypi.profileFlow.getProductName(rawProductType()) ?: ""

    /**
     * The title over the card art.
     */
    fun getCardArtTitle(): String = productTypeStyle()

    fun onAcceptChanged(checked: Boolean) {
        accepted = checked
        track(if (checked) "check accept terms" else "uncheck accept terms")
    }

    fun onAgreeChanged(checked: Boolean) {
        agreed = checked
        track(if (checked) "check secondary disclosure" else "uncheck secondary disclosure")
    }

    fun onTermsLinkClicked() {
        track("tap terms and conditions")
        AppUtils.openUrl(getApplyTermsUrl())
    }

    fun onConsentLinkClicked() {
        track("tap consent to electronic communications")
        AppUtils.openUrl(sypi.profileFlow.getConfigReader().getUrl("electronicConsent"))
    }

    fun onDisclosuresLinkClicked() {
        track("tap application disclosures")
        AppUtils.openUrl(sypi.profileFlow.getConfigReader().getUrl("applicationDisclosures"))
    }

    fun onSecondaryLinkClicked() {
        track("tap secondary disclosure")
        AppUtils.openUrl(sypi.profileFlow.getConfigReader().getUrl("secondaryDisclosure"))
    }

    fun onDownloadClicked() {
        track("tap download terms")
        AppUtils.openUrl(getApplyTermsUrl())
    }

    /**
     * Continue submits the application; the view shows the processing state meanwhile.
     */
    fun onContinueClicked() {
        track("tap submit application")
        viewRef?.setSubmitting(true)
    }

    fun onSubmissionStarted() {
        finalStep.submitApplication()
    }

    override fun onFailure(apiResponse: ApiResponse) {
        viewRef?.setSubmitting(false)
        ErrorDialogs.showErrorMessage(sypi.eventTracker, "apply terms", apiResponse.messageText)
    }

    private fun label(): String = ApplyManager.describeStateOf(sypi.preFillManager.cachedState)

    private fun track(action: String) {
        sypi.eventTracker.buildLabeledEvent("apply", "terms", action).cd1cd2(label()).send()
    }
}
