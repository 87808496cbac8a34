/*
 * Maps the features response to AccountFeatures, lifting the two reward flags out of
 * rewardDetails.
 */
package com.welronor.onering.accountservicing

internal fun AccountFeaturesResponseBody.toAccountFeatures() =
    AccountFeatures(
        paperFeeApplicable = paperFeeApplicable,
        accessToStatements = accessToStatements,
        accessToRewards = rewardDetails.accessToRewards,
        accessToRewardsMfe = rewardDetails.accessToRewardsMfe,
    )
