/*
 * Drives the auto-redeem rewards unenrollment screen. Building the view tracks a view hit and
 * wires its buttons here. The primary button shows loading and asks the screen handler to
 * unenroll, and the secondary button goes back. The handler reports through onSuccess or onError;
 * both hide loading, then either navigate to account management or show an error dialog.
 */
package com.obrito.plugin

import android.content.Context
import android.view.View

class ToolbarPresenter(
    private val sypi: PlugInManager,
    private val tracker: AutoRedeemUnenrollmentAnalytics = AutoRedeemUnenrollmentAnalytics(sypi.eventTracker),
    private val handler: ScreenHandler = ScreenHandler(sypi)
) : ViewProvider, ToolbarConfigurable, RewardView.ButtonListener,
    ScreenHandler.HandlerListener {

    private val stylePresenter: StyleHelper

    init {
        this.stylePresenter = StyleHelper(sypi.profileFlow)
        // Registering in init lets handler results reach this presenter before any unenroll
        // request is made.
        handler.setListener(this)
    }

    override fun createView(context: Context): StyledContentView {
        tracker.trackUnenrollmentView()
        return StyledContentView(context).apply {
            listener = this@ToolbarPresenter
            this.applyStyle((stylePresenter))
        }
    }

    override fun configureToolbar(toolbarControl: ToolbarControl) {
        stylePresenter.toolbarTitle().applyTo(toolbarControl.titleView())
    }

    override fun onPrimaryClick(view: View) {
        sypi.activeView.showLoading()
        // Loading stays on until onSuccess or onError hides it; the tap is tracked after the
        // request starts.
        handler.requestUnenrollment(false)
        tracker.trackUnenrollTap()
    }

    override fun onSecondaryClick(view: View) {
        // Cancel goes back without any request, so no loading is shown.
        sypi.activeView.goBack()
        tracker.trackCancelTap()
    }

    override fun onSuccess(response: ApiResponse) {
        sypi.activeView.hideLoading()
        sypi.activeView.navigate((ManageAccountScreen(sypi)))
    }

    override fun onError(response: ApiResponse) {
        sypi.activeView.hideLoading()
        ErrorDialogs.showErrorMessage(
            sypi.eventTracker,
            "auto redeem rewards unenrollment",
            response.displayedMessage
        )
    }

    override fun isFullWidth() = false
}
