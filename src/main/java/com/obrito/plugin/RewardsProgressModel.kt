package com.obrito.plugin

/**
 * What the rewards screen's progress card shows: the balance toward the next reward.
 */
class RewardsProgressModel(rewards: Rewards) {
    val balance: Int = rewards.correctedBalance
    val threshold: Int = rewards.nextRewardThreshold

    /**
     * Progress toward the next reward, 0 to 100; full when no threshold is known.
     */
    val percent: Int
        get() = if (threshold <= 0) 100 else (balance * 100 / threshold).coerceIn(0, 100)

    val balanceText: String get() = AppUtils.formatCentsAsCurrency(balance)

    val thresholdText: String get() = AppUtils.formatCentsAsCurrency(threshold)
}
