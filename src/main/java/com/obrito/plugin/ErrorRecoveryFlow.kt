package com.obrito.plugin

/**
 * Apply flow whose dismissal closes the active dialog.
 */
internal class ErrorRecoveryFlow(sypi: SypiContext, resp: SypiResponse) : ApplyDeniedPresenter(sypi, resp) {

    /**
     * Dismissal closes the active dialog.
     */
    override fun dismissToApp() {
        pluginContext.activeView.closeDialog()
    }
}
