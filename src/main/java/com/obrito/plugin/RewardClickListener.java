package com.obrito.plugin;

/**
 * Told which redeemable certificate (its position in the bound list) was tapped.
 */
public interface RewardClickListener {

    void onRedeemClicked(int position);
}
