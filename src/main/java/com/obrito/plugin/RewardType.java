/*
 * Two kinds of reward program. allValues returns a new array on each call, in declaration order.
 */
package com.obrito.plugin;

public enum RewardType {
    REWARDS_WITH_CERTIFICATES,
    CASH_BACK;

    public static final RewardType[] allValues() {
        return new RewardType[]{
                REWARDS_WITH_CERTIFICATES,
                CASH_BACK
        };
    }
}
