/*
 * Serializable form of the account flags, with the two reward flags nested inside a required
 * rewardDetails object.
 */
package com.welronor.onering.accountservicing

import kotlinx.serialization.Serializable

@Serializable
data class AccountFeaturesResponseBody(
    val paperFeeApplicable: Boolean,
    val accessToStatements: Boolean,
    val rewardDetails: RewardDetails
) {
    /**
     * Both reward flags default to false, so a missing field decodes as false.
     */
    @Serializable
    data class RewardDetails(
        val accessToRewards: Boolean = false,
        val accessToRewardsMfe: Boolean = false
    )
}
