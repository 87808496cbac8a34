/*
 * Formats a reward given in cents, dropping the cents when they are zero; for example 1500 becomes
 * "$15", while 1525 goes to formatCentsAsCurrency.
 */
@file:JvmName("RewardFormatter")

package com.obrito.plugin

fun formatReward(rewardInPennies: Int): String {
    try {
        val reward = rewardInPennies.toString()
        if (rewardInPennies == 0) {
            return "$0"
        }
        // For values 1 to 9 the start index is negative, so substring throws and the catch falls
        // back to the cents formatter.
        val lastTwoCharacters = reward.substring(reward.length - 2, reward.length)
        if (lastTwoCharacters == "00") {
            val rewardInDollars = reward.substring(0, reward.length - 2)
            return "$$rewardInDollars"

        } else {
            return AppUtils.formatCentsAsCurrency(rewardInPennies)
        }
    } catch (e: Exception) {
        return AppUtils.formatCentsAsCurrency(rewardInPennies)

    }
}
