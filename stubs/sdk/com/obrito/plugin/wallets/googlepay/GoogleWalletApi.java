// Stand-in for the optional Google Pay module's interface (module "wallets.googlepay"), which the
// plug-in loads by reflection (GooglePayHelper) and does not ship. Implemented here by the
// stand-in wallet com.sypi.googlepay.GoogleWallet.
package com.obrito.plugin.wallets.googlepay;

import com.obrito.plugin.wallets.network.CardData;

public interface GoogleWalletApi {

    /**
     * The wallet's view of the card with this number: whether it is there already, and what the
     * issuer needs to provision it.
     */
    CardData requestWalletInfo(String pan, String secret, String walletName, String pushType);

    /**
     * Hands the issuer's pass for the card to the wallet.
     */
    void pushToWallet(String idiPass);
}
