package com.obrito.plugin

import android.view.View

/**
 * Texts, links and styles of the forced-upgrade screen, read once from the config: the minimum
 * supported version, the store link to open and the message, with the cancel button shown only
 * when the forcedUpgradeCancelButton flag is on.
 */
class ForcedUpgradeView(private val styleService: StyleService) {

    val minimumVersion: String = styleService.configReader.getStringAt(
        "constants", "forcedUpgrade", "android", "minimumSupportedVersion"
    ) ?: ""

    /**
     * The store page that onUpgrade opens.
     */
    val platformLabel: String = styleService.configReader.getStringAt(
        "constants", "forcedUpgrade", "android", "storeUrl"
    ) ?: ""

    val titleRef = styleService.getRef("forcedUpgrade", "title")
    val messageRef = styleService.getRef("forcedUpgrade", "message")
    val upgradeButtonRef = styleService.getRef("forcedUpgrade", "upgradeButton")
    val cancelButtonRef = styleService.getRef("forcedUpgrade", "cancelButton")

    fun bindView(view: ForcedUpgradeScreenView) {
        val palette = styleService.palette
        palette.setSurfaceBackground(view)
        palette.tintImage(view.maintenanceImage, "primary")
        titleRef.applyBaseStyle(view.tvTitle)
        messageRef.applyBaseStyle(view.tvMessage)
        upgradeButtonRef.applyButtonPrimary(view.btnUpgrade)
        cancelButtonRef.applyButtonSecondary(view.btnCancel)
        view.btnCancel.visibility =
            if (FeatureFlag.ForcedUpgradeCancelButton.isEnabled(styleService)) View.VISIBLE else View.GONE
    }
}
