/*
 * Starts an authorized-user fetch as soon as its view is created and returns an empty FrameLayout.
 * AuthUserFetcher then calls back: success navigates to AuthorizedUsersController with the
 * response, and an error navigates to ManageCardholdersScreen.
 */
package com.obrito.plugin

import android.content.Context
import android.view.View
import android.widget.FrameLayout

internal class ActivationScreen (private val sypi: PlugInManager)
    : ViewProvider, ToolbarConfigurable, ToolbarAware, AuthUserFetcher.Callback {

    private val responseHandler = AuthUserFetcher(sypi, this)

    override fun isFullWidth(): Boolean  = false

    override fun createView(context: Context): View {
        responseHandler.fetchAuthUser()

        return FrameLayout(context)
    }

    override fun onAuthUserSuccess(response: UserAccessState) {
        sypi.activeView.navigate(AuthorizedUsersController(sypi, response))
    }

    override fun onResponseError(response: ApiResponse) {
        sypi.activeView.navigate(ManageCardholdersScreen(sypi))
    }

    override fun configureToolbar(toolbarControl: ToolbarControl) {
        // Passes null as the navigation icon for this screen's toolbar.
        toolbarControl.setNavigationIcon(null)
    }

    override fun showsToolbar(): Boolean = true

    override fun onDetach() {
    }
}
