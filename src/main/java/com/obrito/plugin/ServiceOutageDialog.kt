/*
 * Shows the maintenance notice as a full-screen dialog: once the SDK context is attached it builds
 * a MaintenancePresenter and MaintenanceAnalytics, and onCreateView hands a new MaintenanceView to
 * the presenter with the client id. The dialog listens to the view itself, logging each link,
 * phone and confirm tap before acting on it. The action given to newInstance travels in the
 * arguments bundle and is processed by the active view after dismissal.
 */
package com.obrito.plugin

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View

/**
 * Full-screen maintenance (service outage) notice shown when the maintenanceMode flag is on.
 * "Got it" dismisses it and hands the pending action, packaged as "KEY_SCRIPT_ACTION", to the
 * active view.
 */
internal class ServiceOutageDialog : BaseDialogFragment(), MaintenanceView.MaintenanceListener {

    /**
     * Both are lateinit, so onSypiAttached must run before onCreateView or any listener callback;
     * reading them earlier throws.
     */
    private lateinit var presenter: MaintenancePresenter
    private lateinit var analytics: MaintenanceAnalytics

    override fun onSypiAttached(s: SypiContext) {
        super.onSypiAttached(s)
        presenter = MaintenancePresenter(sypi.profileFlow)
        analytics = MaintenanceAnalytics(sypi.eventTracker)
    }

    override fun onCreateView(inflater: LayoutInflater, container: FullscreenDialogLayout, savedInstanceState: Bundle?): View {
        val view = MaintenanceView(inflater.context)
        view.listener = this
        presenter.bindView(view, sypi.sessionManager.getClientId())
        analytics.trackMaintenanceAlert(presenter.maintenanceMessage.value)
        return view
    }

    // region MaintenanceListener

    override fun onUrlSelected(leUrl: String) {
        analytics.trackDowntimePaymentTap(leUrl)
        AppUtils.openUrl(leUrl)
    }

    override fun onPhoneSelected(phone: String) {
        analytics.trackContactServiceTap(phone)
        AppUtils.dialPhone(phone)
    }

    override fun onConfirmed() {
        analytics.trackGotItTap()
        dismiss()
        // A missing bundle or key yields null, which is still passed to process.
        val action = arguments?.getParcelable<Parcelable>(KEY_SCRIPT_ACTION) as Processable?
        sypi.activeView.process(action)
    }

    // endregion

    companion object {
        const val KEY_SCRIPT_ACTION = "KEY_SCRIPT_ACTION"

        @JvmStatic
        fun newInstance(processable: Processable?): ServiceOutageDialog {
            val dialog = ServiceOutageDialog()
            dialog.arguments = Bundle().apply { putParcelable(KEY_SCRIPT_ACTION, processable as Parcelable?) }
            return dialog
        }
    }
}
