package com.obrito.plugin;

import android.content.Context;

/**
 * What the cash back rewards views ({@link CashBackRewardsView}, {@link CashBackRewardsCard})
 * ask of the screen that shows them.
 */
public interface CashBackRewardsScreen {

    /**
     * The rewards state to show, with the card loyalty response; null when none is loaded.
     */
    RewardsController getRewardsData();

    /**
     * Opens the cash back details from the card's tap.
     */
    void openCashDetails(Context context);

    /**
     * Opens the loyalty program terms from the card's terms link.
     */
    void openLoyaltyTerms();

    /**
     * Opens the cash back program terms from the details screen's terms link.
     */
    void f();
}
