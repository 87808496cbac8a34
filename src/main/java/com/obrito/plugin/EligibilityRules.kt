/*
 * Eligible when Google Pay or Samsung Pay is enabled and the idle timer reports an active account.
 */
package com.obrito.plugin

internal object EligibilityRules {
    @JvmStatic
    fun isEligible(sypi: SypiContext): Boolean {
        val isWalletEnabled = GooglePayHelper.isWalletEnabled(sypi)
                || SamsungPayHelper.isEnabled(sypi)
        return isWalletEnabled && sypi.idleTimer.hasActiveAccount()
    }
}
