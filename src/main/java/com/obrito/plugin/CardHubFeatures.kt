package com.obrito.plugin

import com.obrito.plugin.digitalcard.models.DigitalCard

/**
 * What the card hub offers besides the card itself, and reading the card from a reply.
 */
object CardHubFeatures {

    /**
     * The card in a verification or card-hub reply, or null when the reply carries none (no body,
     * or no card number).
     */
    @JvmStatic
    fun parseDigitalCard(response: ApiResponse): DigitalCard? {
        if (response.rawJson == null) return null
        val card = DigitalCardRequests.parseDigitalCard(response) ?: return null
        return if (card.hasNumber()) card else null
    }

    /** Add to wallet: the Google wallet flag, as GooglePayHelper reads it. */
    @JvmStatic
    fun isWalletEnabled(sypi: SypiContext): Boolean = GooglePayHelper.isWalletEnabled(sypi)

    /** Freeze: the freezeCard flag and an account that can be frozen. */
    @JvmStatic
    fun isFreezeEnabled(sypi: SypiContext): Boolean = sypi.storage.isFreezeCardAvailable()

    /** Report lost or stolen: flag reportLostStolen. */
    @JvmStatic
    fun isLostStolenEnabled(sypi: SypiContext): Boolean =
        FeatureFlag.ReportLostStolen.isEnabled(sypi.profileFlow)
}
