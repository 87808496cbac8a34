/*
 * Holds four account flags as plain booleans, reward flags beside the others.
 */
package com.welronor.onering.accountservicing

data class AccountFeatures(
    val paperFeeApplicable: Boolean,
    val accessToStatements: Boolean,
    val accessToRewards: Boolean,
    val accessToRewardsMfe: Boolean
)
