/*
 * Supplies the error screen for a failed quick-screen offer. Building the view logs a screen view
 * carrying the error body text, and the primary button or dismiss tracks a close tap and then
 * closes the active view. logFailure and onCloseTapped are open, so a subclass can send its own
 * analytics labels while keeping the same view and close flow.
 */
package com.obrito.plugin

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View

open class OfferFailureController(val sypi: PlugInManager) : ViewProvider,
    FloatingCardView.Listener, ToolbarConfigurable, ToolbarAware {
    override fun createView(context: Context): ErrorScreenView {
        // The failure is logged every time a view is created, before the view is themed.
        logFailure()
        return ErrorScreenView(context).also {
            it.applyTheme((sypi.profileFlow))
            it.setListener(this)

        }
    }

    open fun logFailure() {
        // The text of this error-body ref is sent as cd7 on the screen view.
        val body = sypi.profileFlow.getRef("apply", "quickScreen", "errorView", "errorBody")
        sypi.eventTracker.buildScreenView("apply quickscreen offer failure").cd7(body.value).send()
    }

    open fun onCloseTapped() {
        sypi.eventTracker.buildLabeledEvent("apply", "apply quickscreen offer failure", "tap close").send()
    }

    override fun dismiss() {
        // The close tap is tracked before the view closes, so a subclass override of onCloseTapped
        // changes the label sent here.
        onCloseTapped()
        (sypi.activeView).close()
    }

    override fun configureToolbar(toolbarControl: ToolbarControl) {
        // A null drawable removes the navigation icon from the toolbar.
        toolbarControl.setNavigationIcon(null as Drawable?)
    }

    override fun onPrimaryClick(view: View) {
        dismiss()
    }

    /**
     * The secondary button does nothing on this screen.
     */
    override fun onSecondaryClick(view: View) {}

    override fun isToolbarVisible() = true
    override fun isFullWidth() = false
}
