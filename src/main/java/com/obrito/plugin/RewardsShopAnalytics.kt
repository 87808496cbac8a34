/*
 * Sends rewards shop with points analytics through an AnalyticsTracker. It covers one screen view
 * for the rewards summary and tap events for card details, shop and purchase links, auto redeem
 * enrollment changes and credit redemption. All tap events share the category "rewards shop with
 * points", and each method sends its event immediately.
 */
package com.obrito.plugin

/**
 * Analytics tracking helper methods for the rewards shop with points
 *
 */
internal class RewardsShopAnalytics(
        private val analytics: AnalyticsTracker) {

    /**
     * Only the summary is sent as a screen view; every other method sends a labeled tap event.
     */
    fun trackRewardsSummary() {
        analytics
                .buildScreenView("rewards summary")
                .send()
    }

    fun trackViewCardDetails() {
        analytics
                .buildLabeledEvent("rewards shop with points", "view card rewards details", "tap")
                .send()
    }

    /**
     * The tapped link is attached through cd2, as in trackRewardsShopClick.
     */
    fun trackPurchaseLinkClick(link: String) {
        analytics
                .buildLabeledEvent("rewards shop with points","apply to a purchase website link","tap")
                .cd2(link)
                .send()
    }

    fun trackEnrollAutoRedeem() {
        analytics
                .buildLabeledEvent("rewards shop with points","enroll in automatic rewards redemption","tap")
                .send()
    }

    fun trackRewardsShopClick(link: String){
        analytics
                .buildLabeledEvent("rewards shop with points","rewards shop now","tap")
                .cd2(link)
                .send()
    }

    fun trackUnenrollAutoRedeem() {
        analytics
                .buildLabeledEvent("rewards shop with points","unenroll in auto rewards redemption","tap")
                .send()
    }

    fun trackRedeemCredit() {
        analytics.buildLabeledEvent("rewards shop with points","redeem rewards credit","tap")
                .send()
    }
}
