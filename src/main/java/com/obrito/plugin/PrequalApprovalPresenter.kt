/*
 * Shows a prequalification offer built from PrequalInitResponse: product name, credit line in
 * cents, APR and the PLCC flag, with an optional banner image. Continue opens
 * PrequalReviewPresenter with the same response, decline and the toolbar close action close the
 * flow, and back is swallowed. The view is held only weakly. userInfo is set in createView, so
 * getBanner fails if it is called before then.
 */
package com.obrito.plugin

import android.content.Context
import android.view.MenuItem
import com.obrito.plugin.apply.prequal.networking.PrequalInitResponse
import com.obrito.plugin.model.SypiBanner
import java.lang.ref.WeakReference

class PrequalApprovalPresenter(
    private val sypi: SypiContext,
    private var initResponse: PrequalInitResponse,
) : ViewProvider, ToolbarConfigurable, BackHandler {

    private val analytics: AnalyticsTracker = sypi.eventTracker
    private var viewRef = WeakReference<PrequalOfferView?>(null)
    private val styleService: StyleService = sypi.profileFlow
    private val applyService: ApplyManager = sypi.preFillManager
    private lateinit var userInfo: FormData

    override fun createView(context: Context): PrequalOfferView {
        return newCard(context).also { card ->
            viewRef.get()?.setListener(null)
            viewRef = WeakReference(card)
            // Falls back to an empty FormData when nothing is cached, so memberType may be null.
            userInfo = applyService.cachedState ?: FormData()
            card.setListener(this)
            getBanner()?.let { card.setCardImage(it.imageUrl) }

            card.bindOffer(
                sypi.profileFlow,
                getProductName(),
                initResponse.creditLineCents,
                "${initResponse.apr}%",
                initResponse.isPlcc
            )

            analytics.buildScreenView("apply prequal")
                .cd1cd2(applyService.cachedState.analyticsLabel())
                .setApplyPrefilled(sypi.preFillData != null)
                .send()
        }
    }

    fun newCard(context: Context): PrequalOfferView {
        return PrequalOfferView(context)
    }

    override fun configureToolbar(toolbarControl: ToolbarControl) {
        toolbarControl.setNavigationIcon(null)
        toolbarControl.setMenuListener { item: MenuItem? ->
            analytics.buildLabeledEvent("apply", "apply navigation", "tap close")
                .cd1cd2("prequal").send()
            sypi.activeView.close()
            true
        }
    }

    override fun onBackPressed() {
        // Back does nothing here, so the user must continue, decline or close.
        ignoreBack()
    }

    fun getProductName(): String {
        return styleService.getProductName(initResponse.product_type)
    }

    fun onContinue() {
        analytics.buildLabeledEvent("apply", "prequal pre-approval", "tap continue").send()
        val reviewScreen = PrequalReviewPresenter(sypi, initResponse)
        sypi.activeView.navigate(reviewScreen)
    }

    fun onDecline() {
        analytics.buildLabeledEvent("apply", "prequal pre-approval", "tap decline").send()
        sypi.activeView.close()
    }

    fun getBanner(): SypiBanner? {
        return sypi.errorScreenHandler
                .findBanner("apply_approval", "${initResponse.product_type ?: ""}${userInfo.memberType ?: ""}", false)
    }

    private fun ignoreBack() {}

    override fun isFullWidth(): Boolean = true

}
