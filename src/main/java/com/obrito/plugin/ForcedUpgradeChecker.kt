/*
 * Decides whether to put a blocking notice in front of the user: a forced-upgrade dialog or a
 * service-outage dialog. showIfNeeded is the entry point. It first checks whether either dialog is
 * already showing under its class-name tag, then tests the forced-upgrade rule (feature flag,
 * effective date, minimum version and any stored denied version), then maintenance mode. The two
 * flags record what this instance has shown. Only maintenanceShown is written to saved state, and
 * restoreState both reads it back and registers this object as the provider.
 */
package com.obrito.plugin

import android.content.Context
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.savedstate.SavedStateRegistry
import com.obrito.plugin.utility.SypiLog
import java.util.Date

internal class ForcedUpgradeChecker(private val sypi: SypiContext) :
    SavedStateRegistry.SavedStateProvider {

    private var maintenanceShown = false
    private var upgradeShown = false

    /**
     * Returns true when a notice is already showing or one was just opened. The order matters: an
     * existing dialog wins, forced upgrade beats maintenance, and once this instance has shown the
     * upgrade dialog, maintenance is never offered.
     */
    fun showIfNeeded(processable: Processable?): Boolean {
        return when {
            hasStoredNotice() -> true
            isForcedUpgradeRequired() -> {
                showForcedUpgrade()
                true
            }
            isMaintenanceRequired() && !upgradeShown -> {
                showMaintenance(processable)
                true
            }
            else -> false
        }
    }

    @Synchronized
    private fun showMaintenance(processable: Processable?) {
        sypi.dataStore.showDialog(
            ServiceOutageDialog.newInstance(processable),
            ServiceOutageDialog::class.simpleName
        )
        maintenanceShown = true
    }

    /**
     * Uses the same simple-class-name tags that showMaintenance and showForcedUpgrade pass to
     * showDialog, so the lookup matches only dialogs shown with those tags.
     */
    private fun hasStoredNotice(): Boolean {
        val ds = sypi.dataStore
        return ds.isShowing(ServiceOutageDialog::class.simpleName) ||
                ds.isShowing(MinVersionDialogFragment::class.simpleName)
    }

    fun isForcedUpgradeDatePassed(): Boolean {
        val effectiveDateStr = sypi.profileFlow.configReader.getString(
            "constants", "forcedUpgrade", "android", "effectiveForcedUpgradeDate"
        )
        // The pattern requires a numeric zone offset such as +0000 after the seconds.
        val effectiveForcedUpgradeDate = AppUtils.parseDate(effectiveDateStr, "yyyy-MM-dd'T'HH:mm:ssZ")

        return AppUtils.isOnOrAfter(effectiveForcedUpgradeDate, Date())
    }

    @Synchronized
    private fun showForcedUpgrade() {
        val dialogFragment = MinVersionDialogFragment()
        sypi.dataStore.showDialog(dialogFragment, MinVersionDialogFragment::class.simpleName)
        upgradeShown = true
    }

    private fun isForcedUpgradeRequired(): Boolean {
        if (!FeatureFlag.ForcedUpgradeAndroid.isEnabled(sypi.profileFlow)) {
            return false
        }

        val minSupportedVersion = sypi.profileFlow.configReader.getString(
            "constants", "forcedUpgrade", "android", "minimumSupportedVersion"
        )

        // All three checks must pass; because of short-circuiting, the version checks only run
        // once the date test passes.
        return isForcedUpgradeDatePassed() &&
                isVersionBelowMinimum(minSupportedVersion) &&
                isUpdateRequired(sypi.appContext, minSupportedVersion)
    }

    private fun isMaintenanceRequired(): Boolean {
        return FeatureFlag.MaintenanceMode.isEnabled(sypi.profileFlow) && !maintenanceShown
    }

    private fun isVersionBelowMinimum(minimumSupportedVersion: String): Boolean {
        return try {
            // Compares the fixed string 5.8.4 against the configured minimum. For example, a
            // minimum of 6.0.0 gives 5 - 6 = -1, so the result is true. Unparseable input gives
            // false rather than forcing an upgrade.
            compareVersions("5.8.4", minimumSupportedVersion) < 0
        } catch (e: IllegalArgumentException) {
            false
        }
    }

    /**
     * True only when the minimum is above the version the user last declined, which defaults to
     * 5.8.4. For example, with a minimum of 6.0.0, a stored 6.0.0 compares as 0 and suppresses the
     * dialog, while a stored 5.9.0 gives 6 - 5 = 1 and keeps it.
     */
    fun isUpdateRequired(context: Context, minSupportedVersion: String): Boolean {
        return try {
            val deniedVersion = getDeniedVersion(context)
            compareVersions(minSupportedVersion, deniedVersion) > 0
        } catch (e: IllegalArgumentException) {
            false
        }
    }

    /**
     * Returns the first non-zero difference between matching parts, originalVersion minus
     * newVersion, or 0 when all parts are equal; only the sign matters. For example, 5.8.4 against
     * 5.10.0 gives 8 - 10 = -2. A part too large for Int makes toInt throw NumberFormatException,
     * which is an IllegalArgumentException, so both callers' catches cover it.
     */
    fun compareVersions(originalVersion: String, newVersion: String): Int {
        val versionPattern = "\\d+\\.\\d+\\.\\d+"
        val v1 = AppUtils.findMatch(originalVersion, versionPattern)
        val v2 = AppUtils.findMatch(newVersion, versionPattern)

        if (v2 == null || v1 == null) {
            SypiLog.e(
                "KEY_ANNOUNCEMENT",
                "Can't parse versions to compare, it should look like \"33.22.11\". " +
                        "currentVersion: $v2 minSupportVersion: $v1"
            )
            throw IllegalArgumentException("Can't parse versions to compare")
        }

        val v2Parts = v2.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val v1Parts = v1.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        if (v1Parts.size != v2Parts.size) {
            SypiLog.e(
                "KEY_ANNOUNCEMENT",
                "Couldn't parse versions to compare, it should look like \"11.22.33\". " +
                        "currentVersion: $v2 minSupportVersion: $v1"
            )
            throw IllegalArgumentException("Can't parse versions to compare")
        }

        return v1Parts.indices.firstNotNullOfOrNull { index ->
            val diff = v1Parts[index].toInt() - v2Parts[index].toInt()
            diff.takeIf { it != 0 }
        } ?: 0
    }

    /**
     * Stores the version the user declined; isUpdateRequired reads it back through
     * getDeniedVersion.
     */
    fun saveDeniedVersion(context: Context, version: String) {
        PrefsStore.getPreferences(context).edit().putString(KEY_UPDATE_DENIED_VERSION, version).apply()
    }

    /**
     * A null stored value and an empty one both fall back to 5.8.4.
     */
    private fun getDeniedVersion(context: Context): String {
        return PrefsStore.getPreferences(context).getString(
            KEY_UPDATE_DENIED_VERSION,
            null
        ).takeUnless { it.isNullOrEmpty() } ?: "5.8.4"
    }

    private companion object {
        const val KEY_MAINTENANCE = "KEY_MAINTENANCE"
        const val KEY_UPDATE_DENIED_VERSION = "KEY_UPDATE_DENIED_VERSION"
    }

    /**
     * Only maintenanceShown survives state restoration; upgradeShown starts again as false.
     */
    override fun saveState(): Bundle = bundleOf(KEY_MAINTENANCE to maintenanceShown)

    /**
     * Call this once per registry, because SavedStateRegistry throws when a second provider is
     * registered under the same key. The restored bundle is consumed before registering so that
     * the earlier flag is applied.
     */
    fun restoreState(registry: SavedStateRegistry) {
        val bundle = registry.consumeRestoredStateForKey("KEY_ANNOUNCEMENT")
        if (bundle != null) {
            maintenanceShown = bundle.getBoolean(KEY_MAINTENANCE)
        }
        registry.registerSavedStateProvider("KEY_ANNOUNCEMENT", this)
    }
}
