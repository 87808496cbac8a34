/*
 * Runs the confirmation screen for redeeming the reward at position as a statement credit. The
 * primary button shows loading and starts the redeem, and the secondary button closes the flow.
 * The result comes back through the Callback methods, and both of them hide loading. At
 * construction the presenter registers itself as the redeemer's callback, so any callback already
 * set on a passed-in redeemer is replaced.
 */
package com.obrito.plugin

import android.content.Context
import android.view.View

internal class StatementCreditPresenter(
    private val sypi: PlugInManager,
    private val position : Int,
    private val handler: RewardsRedeemer = RewardsRedeemer(sypi),
    private val tracker: RewardsShopTracker = RewardsShopTracker(sypi.eventTracker)
) : ViewProvider, BackHandler, ToolbarConfigurable, RewardView.ButtonListener,
    RewardsRedeemer.Callback {

    private val styleModel = RewardRedeemConfirmStyle(sypi.profileFlow)

    init {
        handler.callback = this
    }

    override fun createView(context: Context): RewardRedeemConfirmView {
        tracker.trackRedeemConfirmation()
        return RewardRedeemConfirmView(context).apply {
            applyStyle(styleModel, position)
            listener = this@StatementCreditPresenter
        }
    }

    override fun configureToolbar(toolbarControl: ToolbarControl) {
        styleModel.styler.styleToolbar(toolbarControl.toolbar) }

    override fun onPrimaryClick(view: View) {
        sypi.activeView.showLoading()
        tracker.trackEnrollTap()
        handler.redeem(position)
    }

    /**
     * Back only records the cancel event; this method starts no navigation itself.
     */
    override fun onBackPressed() = tracker.trackCancelTap()

    override fun onSecondaryClick(view: View) {
        sypi.activeView.close()
    }

    /**
     * On error the loading indicator is removed and a new RedeemRewardsCreditPlugin for the same
     * position is opened.
     */
    override fun onError(response: ApiResponse) {
        sypi.activeView.hideLoading()
        sypi.activeView.navigate(
            RedeemRewardsCreditPlugin(
                sypi,
                position
            )
        )
    }

    override fun onResponse(response: ApiResponse) {
        sypi.activeView.hideLoading()
        ErrorDialogs.showErrorMessage(
            sypi.eventTracker, "statement credit confirmation",
            response.messageText
        )
    }

    override fun isFullWidth() = false

}
