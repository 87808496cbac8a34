// Stand-in for the optional Samsung Pay module's interface (module "wallets.samsungpay"), which
// the plug-in loads by reflection (SamsungPayHelper) and does not ship. Implemented here by the
// stand-in wallet com.sypi.samsungpay.SamsungWallet.
package com.obrito.plugin.wallets.samsungpay;

import com.obrito.plugin.SpayCardData;

public interface SamsungWalletApi {

    void initIdiSamsungUtils(String serviceId, String issuerName);

    /** Whether Samsung Pay is usable on this device (supported, set up, up to date). */
    SpayCardData getSamsungPayStatus();

    void activateSamsungPay();

    void updateSamsungPay();

    /** Hands the issuer's pass for the card to the wallet; the card's status afterwards. */
    SpayCardData pushToWallet(String idiPass);

    SpayCardData requestWalletInfo(String cardId, String token, String cardBrand, String cardLast4Dig);
}
