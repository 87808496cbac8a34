/*
 * Decides what follows a load step. It first clears navigation history. If sypi.locationManager
 * reports LOAD_FAILED, it shows the EStatementPresenter at once; otherwise it asks
 * PaperStatementFeeController to fetch features and waits for its FeeCallback. Both callbacks also
 * navigate to and refresh that same presenter, while an empty scroll view is returned meanwhile.
 */
package com.obrito.plugin

import android.content.Context
import android.view.View

internal class ActivationLoadScreen (private val sypi: PlugInManager): ViewProvider, PaperStatementFeeController.FeeCallback {
    private val errorView = EStatementPresenter(sypi)
    private val loader = PaperStatementFeeController(sypi).apply { callback = this@ActivationLoadScreen }

    override fun isFullWidth(): Boolean  = false

    override fun createView(context: Context): View {
        sypi.activeView.clearHistory()

        if (sypi.locationManager.loadState == OffersLoadState.LOAD_FAILED) {
            errorView.setCompleted(true)
            sypi.activeView.navigate(errorView)
            sypi.activeView.refresh()
        } else {
            loader.fetchFeatures()
        }

        return EmptyStateScrollView(context)
    }

    override fun onFailure() {
        errorView.setCompleted(true)
        sypi.activeView.navigate(errorView)
        sypi.activeView.refresh()
    }

    override fun onFeeState(feeState: Boolean) {
        errorView.setFailed(feeState)
        sypi.activeView.navigate(errorView)
        sypi.activeView.refresh()
    }
}
