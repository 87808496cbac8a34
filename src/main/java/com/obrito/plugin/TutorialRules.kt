/*
 * Decides which feature tutorial pages apply and whether the tutorial is due again, based on
 * feature flags and a stored version. Each page needs both its tutorial flag and its feature flag,
 * and pages are built in a fixed order and cut to at most three. The shown version is saved as the
 * major.minor of the SDK version. That version can be overridden by a mockSypiVersion preference
 * and otherwise defaults to 5.8.4.
 */
package com.obrito.plugin

internal object TutorialRules {
    @JvmStatic
    fun getTutorialPages(styleService: StyleService) = buildTutorialList(styleService)

    /**
     * Needs the tutorial flag plus either of the two authorized user flags.
     */
    fun shouldShowAddAuthorizedUser(styleService: StyleService) =
        FeatureFlag.TutorialAddAuthorizedUser.isEnabled(styleService)
                && (FeatureFlag.AddAuthorizedUser.isEnabled(styleService)
        || FeatureFlag.AddAuthorizedUserMembership.isEnabled(styleService))

    fun shouldShowAlertsSettings(styleService: StyleService): Boolean {
        return FeatureFlag.allEnabled(styleService, FeatureFlag.AlertsSettings, FeatureFlag.TutorialAlertSettings)
    }

    fun shouldShowCreditScore(styleService: StyleService): Boolean {
        return FeatureFlag.allEnabled(styleService, FeatureFlag.TutorialCreditScore, FeatureFlag.CreditScore)
    }

    fun shouldShowGoogleWallet(styleService: StyleService): Boolean {
        return FeatureFlag.allEnabled(styleService, FeatureFlag.TutorialGoogleWallet, FeatureFlag.GoogleWallet)
    }

    fun shouldShowFreezeCard(styleService: StyleService): Boolean {
        return FeatureFlag.allEnabled(styleService, FeatureFlag.TutorialFreezeCard, FeatureFlag.FreezeCard)
    }

    fun shouldShowReportLostStolen(styleService: StyleService): Boolean {
        return FeatureFlag.allEnabled(styleService, FeatureFlag.ReportLostStolen, FeatureFlag.TutorialReportLostStolen)
    }

    /**
     * Keeps only the first two dotted parts of a version, e.g. "5.8.4" becomes "5.8".
     */
    fun toMajorMinor(currentVersion: String): String {
        // Requires at least two dotted parts, since only indices 0 and 1 are read.
        val parts = currentVersion.split(".").toTypedArray()
        return parts[0] + "." + parts[1]
    }

    /**
     * An empty mock value is treated like a missing one, so the default is used.
     */
    internal fun getSypiVersion() =
        PrefsStore.getPreferences().getString("mockSypiVersion", null)
        ?.let { if (it.isNotEmpty()) it else null } ?: "5.8.4"

    @JvmStatic
    internal fun getTutorialShownVersion(): String? =
        PrefsStore.getPreferences().getString("tutorialShown", null)

    @JvmStatic
    internal fun isTutorialDue() =
        getTutorialShownVersion()?.let { compareVersions(it, toMajorMinor(getSypiVersion())) <= 0 } ?: false

    @JvmStatic
    fun markTutorialShown() {
        PrefsStore.edit()
            .putString("tutorialShown", toMajorMinor(getSypiVersion()))
            .apply()
    }

    @JvmStatic
    internal fun compareVersions(previousVersion: String, currentVersion: String): Int {
        // Missing parts count as zero, so "5.8" equals "5.8.0", and the result is positive when
        // the second version is newer, e.g. ("5.7", "5.8") returns 1. Non-numeric parts throw
        // NumberFormatException.
        val aParts = previousVersion.split(".").map { it.toInt() }
        val bParts = currentVersion.split(".").map { it.toInt() }
        for (i in 0 until maxOf(aParts.size, bParts.size)) {
            val a = if (i < aParts.size) aParts[i] else 0
            val b = if (i < bParts.size) bParts[i] else 0
            if (a != b) return b.compareTo(a)
        }
        return 0
    }

    @JvmStatic
    fun buildTutorialList(styleService: StyleService, maxPages: Int = 3): MutableList<Any>
    {
        val allPages = mutableListOf<Any>()
        if (shouldShowReportLostStolen(styleService)) allPages.add(
            ReportLostStolenTutorial(
                styleService
            )
        )
        if (shouldShowFreezeCard(styleService)) allPages.add(FreezeCardTutorial(styleService))
        if (shouldShowGoogleWallet(styleService)) allPages.add(DigitalPayTutorial(styleService))
        if (shouldShowCreditScore(styleService)) allPages.add(CreditScoreTutorial(styleService))
        if (shouldShowAlertsSettings(styleService)) allPages.add(
            AlertSettingsTutorial(
                styleService
            )
        )
        if (shouldShowAddAuthorizedUser(styleService)) allPages.add(
            AddAuthorizedUserTutorial(
                styleService
            )
        )
        // Five enabled pages yield the first three in the order above; subList returns a view over
        // allPages, not a copy.
        return allPages.subList(0, minOf(allPages.size, maxPages))
    }
}
