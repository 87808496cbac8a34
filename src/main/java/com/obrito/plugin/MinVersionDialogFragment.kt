/*
 * Shows the forced-upgrade screen as a dialog styled from the profile flow, and tracks the alert
 * and every choice made on it. onSypiAttached must create style before onCreateView, which reads
 * it both for tracking and for applyStyle. Upgrade opens platformLabel as an ACTION_VIEW intent,
 * while cancel saves the denied minimum version.
 */
package com.obrito.plugin

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

/**
 * A dialog fragment for the min version alert. Expects a [Processable]
 * packaged in a "KEY_SCRIPT_ACTION" argument bundle. After dismissing on cancel,
 * the action is processed by the activeView.
 */
internal class MinVersionDialogFragment : BaseDialogFragment(), ForcedUpgradeScreenView.Listener {

    lateinit var style: ForcedUpgradeView

    override fun onSypiAttached(s: SypiContext) {
        super.onSypiAttached(s)

        val styleService = sypi.profileFlow
        style = ForcedUpgradeView(styleService)
    }

    override fun onCreateView(inflater: LayoutInflater, container: FullscreenDialogLayout, savedInstanceState: Bundle?): View {
        showStyleMessage()

        val view = ForcedUpgradeScreenView(inflater.context)
        view.listener = this
        view.applyStyle(style)
        return view
    }

    private fun showStyleMessage() {
        sypi.eventTracker.track(ForcedUpgradeAlert(style.minimumVersion, style.messageRef.value))
    }

    // region Listener methods

    override fun onUpgrade() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(style.platformLabel)))
        sypi.eventTracker.track(OpenStoreAction())
    }

    override fun onCloseClick() {
        sypi.activeView.closeDialog()
    }

    override fun onCancel(anchor: View) {
        sypi.eventTracker.track(DismissAction())
        dismissNow()

        val sypiNavigator = sypi.activeView

        // Saved before process runs, so the checker already holds the denied version when the
        // action is handled.
        sypiNavigator.forcedUpgradeChecker.saveDeniedVersion(anchor.context, style.minimumVersion)

        val bundle = arguments
        // Null when there are no arguments or the key is missing, and process then receives null.
        val action = bundle?.getParcelable<Processable>("KEY_SCRIPT_ACTION")
        sypiNavigator.process(action)
    }

    // endregion
}
