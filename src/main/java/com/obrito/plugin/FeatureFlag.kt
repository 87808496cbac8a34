/*
 * Each constant carries its config key. isEnabled reads that key through the StyleService config
 * reader, and allEnabled combines several flags into one answer.
 */
package com.obrito.plugin

/**
 * Boolean feature flags, each looked up by its key.
 */
internal enum class FeatureFlag(val key: String) {
    AddAuthorizedUser("addAuthorizedUser"),
    AddAuthorizedUserMembership("addAuthorizedUserMembership"),
    AlertsSettings("alertsSettings"),
    CreditScore("creditScore"),
    CardHub("cardHub"),
    /**
     * This constant's key differs from its name: it reads registrationFromApplyApproval.
     */
    ExpediteRegistration("registrationFromApplyApproval"),
    ForcedUpgradeAndroid("forcedUpgradeAndroid"),
    ForcedUpgradeCancelButton("forcedUpgradeCancelButton"),
    FreezeCard("freezeCard"),
    GoogleWallet("googleWallet"),
    MaintenanceMode("maintenanceMode"),
    OffersV2("offersV2"),
    ReportLostStolen("reportLostStolen"),
    TutorialReprompt("tutorialReprompt"),
    TutorialAlertSettings("tutorialAlertSettings"),
    TutorialCreditScore("tutorialCreditScore"),
    TutorialGoogleWallet("tutorialGoogleWallet"),
    TutorialFreezeCard("tutorialFreezeCard"),
    TutorialReportLostStolen("tutorialReportLostStolen"),
    TutorialAddAuthorizedUser("tutorialAddAuthorizedUser"),
    VirtualCardPLCC("virtualCardPLCC"),
    VirtualCardDC("virtualCardDC");

    fun isEnabled(ss: StyleService): Boolean {
        val flags = ss.getConfigReader()
        // A key missing from the config counts as disabled.
        return flags.getBoolean(key, false)
    }

    companion object Companion {
        fun allEnabled(ss: StyleService, vararg flags: FeatureFlag): Boolean {
            // Stops at the first disabled flag. With no flags passed, all returns true.
            return flags.all { it.isEnabled(ss) }
        }
    }
}
