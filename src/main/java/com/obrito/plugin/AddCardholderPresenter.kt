/*
 * Drives the add-authorized-user screen on top of AddCardholderFlow. createView records a screen
 * view, binds the view to the profile flow and the eligible users, and listens to it. Submitting
 * shows the progress indicator and passes a Profile built from the form's name and birth date to
 * executeEditAuthUser; onAddComplete hides the indicator again. The toolbar menu and onBack both
 * record a cancel event before going back.
 */
package com.obrito.plugin

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.MenuItem

class AddCardholderPresenter(sypi: PlugInManager,
                             private val eligibleUsers: List<Profile?>
) : AddCardholderFlow(sypi), ViewProvider,
    BackHandler, ToolbarAware,
    ToolbarConfigurable, AddCardholderView.AddCardholderListener {


  override fun createView(context: Context): AddCardholderView {
    sypi.eventTracker.buildScreenView("add cardholder").send()

    return createAddCardholderView(context).also{ view ->
      view.bind(sypi.profileFlow, eligibleUsers)
      view.setListener(this)
    }

  }

  override fun configureToolbar(toolbarControl: ToolbarControl) {
    toolbarControl.apply {
      // The cast gives null the Drawable? type, which picks the setNavigationIcon signature that
      // receives it.
      setNavigationIcon(null as Drawable?)
      setOnMenuItemClick { onMenuItemSelected(it) }
      sypi.profileFlow.getRef("authorizedUsers","addCardholder","screenTitle").setTextAndDescription(titleView())
      // If a submission is still running when the toolbar is configured again, the progress
      // indicator is shown again.
      if (inProgress)
        sypi.activeView.progress().setShowing(true)
    }
  }

  /**
   * Every menu item is treated as a cancel: the item itself is ignored, and returning true marks
   * the click as handled.
   */
  private fun onMenuItemSelected(item: MenuItem): Boolean {
    onBack()
    return true
  }

  override fun onCloseRequested() {
    trackCancel()
  }

  override fun onAddComplete() {
    sypi.activeView.progress().setShowing(false)
  }


  override fun onCardholderSelected() {
    sypi.eventTracker.buildLabeledEvent("manage cardholders", "select cardholder", "tap").send()
  }

  override fun onSubmitCardholder(view: AddCardholderView) {
    sypi.eventTracker.buildLabeledEvent("manage cardholders", "add a new authorized user", "tap add").send()
    sypi.activeView.progress().setShowing(true)
    executeEditAuthUser(
        Profile(
            view.firstName,
            view.lastName,
            view.dateOfBirth
        )
    )
  }

  private fun trackCancel() {
    sypi.eventTracker.buildLabeledEvent("manage cardholders", "add a new authorized user", "tap cancel").send()
  }

  override fun isReady(): Boolean {
    return inProgress
  }

  fun createAddCardholderView(context: Context): AddCardholderView {
    return AddCardholderView(context)
  }

  override fun onBack() {
    trackCancel()
    sypi.activeView.goBack()
  }

  override fun onResume() {
  }

  override fun isFullWidth(): Boolean = false
}
