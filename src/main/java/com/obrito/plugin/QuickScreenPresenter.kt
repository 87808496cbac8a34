/*
 * Drives the quick-screen pre-approval offer. createView builds a QuickScreenView that calls back
 * into this presenter, styles it and fills it from the prefill data, then logs a screen view and a
 * display event. Each user action first sends a labeled analytics event. Where it applies, the
 * action then records the choice through the offer tracker and the prefill manager, and finally
 * closes the active view or navigates. Continuing shows a loading state and checks on a background
 * thread whether authentication is possible. Back on the UI thread, it picks the next apply
 * screen.
 */
package com.obrito.plugin

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View

internal class QuickScreenPresenter(
    private val sypi: PlugInManager,
    private val data: AcceptancePreFill
) : ViewProvider, ToolbarConfigurable, ToolbarAware {

    private val eligibilityChecker = sypi.uiController
    /**
     * The offer tracker is shared by the display, accept, decline and not-me events.
     */
    private val quickScreenActions = FirmCreditOfferTracker(sypi, data)


    override fun createView(context: Context): View {
        val quickScreenView = buildView(context)
        quickScreenView.applyStyle(sypi.profileFlow)
        quickScreenView.bindBanner(data, sypi.errorScreenHandler)
        quickScreenView.bindContent(data, sypi.profileFlow)


        logScreenView(sypi.eventTracker)
        quickScreenActions.trackDisplayComplete()
        return quickScreenView
    }

    fun buildView(context: Context): QuickScreenView {
        return QuickScreenView(context, this)
    }

    override fun configureToolbar(toolbarControl: ToolbarControl) {
        // Clears the navigation icon, so the menu's Close item is the only toolbar way out.
        toolbarControl.setNavigationIcon(null as Drawable?)
        // Returning true marks the menu tap as handled.
        toolbarControl.addMenuItem("Close", R.drawable.sypi_ic_close) {
            onCloseTapped()
            true
        }
    }

    // --- User Actions ---

    fun openTermsScreen() {
        sypi.eventTracker
            .buildLabeledEvent(
                "apply",
                "quickscreen pre-approval terms and conditions",
                "tap"
            ).send()

        // The terms screen gets its title from the style reference and its body from the localized
        // string named by the prefill's fillValue.
        val htmlScreen = HtmlDocumentProvider(
            sypi,
            sypi.profileFlow.getRef("apply", "quickScreen", "termsScreenTitle").value,
            sypi.getLocalizedString(data.fillValue)
        )
        sypi.activeView.navigate(htmlScreen)
    }

    fun onContinue() {
        sypi.eventTracker
            .buildLabeledEvent("apply", "quickscreen pre-approval", "tap continue")
            .send()
        quickScreenActions.trackAccept()
        loadAndProceed()
    }

    fun onDecline() {
        sypi.eventTracker
            .buildLabeledEvent("apply", "quickscreen pre-approval", "tap decline")
            .send()
        quickScreenActions.trackDecline()
        // The decline is reported to the prefill manager before the view closes.
        sypi.preFillManager.notifyOfferDecision(SypiApprovalData.ApplyDecision.QUICK_SCREEN_DECLINE, data)
        sypi.activeView.close()
    }

    fun onOfferDetailsTapped() {
        sypi.eventTracker
            .buildLabeledEvent("apply", "quickscreen pre-approval offer", "tap for details")
            .send()
        sypi.dataStore.showBottomSheet(
            OfferDetailsBottomSheet(),
            "offerDetails"
        )
    }

    fun onNotMeTapped() {
        sypi.eventTracker
            .buildLabeledEvent("apply", "quickscreen pre-approval", "tap personal information incorrect")
            .send()
        quickScreenActions.trackNotMe()
        sypi.preFillManager.notifyOfferDecision(SypiApprovalData.ApplyDecision.QUICK_SCREEN_NOT_ME, data)
        sypi.activeView.close()
    }

    fun onCloseTapped() {
        sypi.eventTracker
            .buildLabeledEvent("apply", "apply navigation", "tap close")
            .cd1cd2("quickscreen")
            .send()
        sypi.activeView.close()

    }

    override fun onBackPressed() {
        sypi.eventTracker
            .buildLabeledEvent("apply", "apply navigation", "tap back")
            .cd1cd2("quickscreen")
            .send()
        sypi.activeView.close()
    }

    override fun isDismissible(): Boolean = true
    override fun isFullWidth(): Boolean = true

    // --- Load and Proceed ---

    fun loadAndProceed() {
        // The loading state is shown before the eligibility check, which runs off the UI thread.
        sypi.activeView.showLoading()

        sypi.runInBackground {
            val authPossible = eligibilityChecker.checkAuthPossible()

            // Switch back to UI thread for navigation
            sypi.postToUiThread {
                // Navigation must happen on the UI thread, so the result is posted back before the
                // apply flow starts.
                startApplyFlow(authPossible)
            }
            sypi.activeView.hideLoading()
        }
    }


    // --- Data Formatting ---

    fun formatAddress(data: AcceptancePreFill): SpannableStringBuilder {
        val first = data.firstName ?: ""
        val last = data.lastName ?: ""
        val city = data.city ?: ""
        val state = data.state ?: ""
        val zip = data.zipCode ?: ""
        val addr1 = data.address1 ?: ""
        val addr2 = data.address2 ?: ""

        var name = if (first.isNotBlank()) "$first " else ""
        name += last

        var cityLine = if (city.isNotBlank()) "$city, " else ""
        cityLine += if (state.isNotBlank()) "$state " else ""
        cityLine += zip
        val builder = StringBuilder()
        builder.append(if (name.isNotBlank()) "$name\n" else "")
        builder.append(if (addr1.isNotBlank()) "$addr1\n" else "")
        builder.append(if (addr2.isNotBlank()) "$addr2\n" else "")
        builder.append(if (cityLine.isNotBlank()) "$cityLine\n" else "")
        builder.append(data.primaryPhone)
        var result = builder.toString()

        // Remove trailing comma, space, or newline characters
        while (result.isNotEmpty() &&
            (result.last() == '\n' || result.last() == ' ' || result.last() == ',')
        ) {
            // For example, with first name "Ann", city "Austin", state "TX" and nothing else, the
            // text "Ann \nAustin, TX \n" is trimmed to "Ann \nAustin, TX".
            result = result.dropLast(1)
        }

        val spannable = SpannableStringBuilder(result)
        // The bold span covers the name's length. If only "Ann " was given, the result is trimmed
        // to "Ann", which is shorter than the 4-character name, so no bold is applied.
        if (result.isNotEmpty() && result.length >= name.length) {
            spannable.setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                name.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return spannable
    }

    fun buildSubtitle(data: AcceptancePreFill, styleService: StyleService): String {
        val preApprovedTextReference = styleService.getRef("apply", "quickScreen", "subtitle")
        // Replaces the reference's key text inside its value with the product name for the
        // prefill's product type.
        return preApprovedTextReference.value.replace(
            preApprovedTextReference.key, styleService.getProductName(data.productType)

        )
    }

    fun startApplyFlow(authPossible: Boolean) {
        sypi.preFillManager.applyPrefill(data)
        val builder = NavigationEvent.ActionBuilderBase()
        // When authentication is possible, the eligibility screen is used; otherwise the profile
        // apply screen is used. The prefill is applied first in both cases.
        if (authPossible) {
            builder.put(FlowScreen.APPLY, PayfoneEligibilityPresenter2(sypi, data))
        } else {
            builder.put(FlowScreen.APPLY, ProfileApplyPresenter(sypi))
        }
        sypi.activeView.navigate(builder.build())
    }

    private fun logScreenView(e: AnalyticsTracker) {
        // The event records whether the apply data came prefilled.
        e.buildScreenView("apply quickscreen")
            .cd1cd2("quickscreen")
            .setApplyPrefilled(data.isPrefilled()).send()
    }
}
