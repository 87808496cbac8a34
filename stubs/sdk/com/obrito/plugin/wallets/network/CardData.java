// Stand-in for the wallet modules' shared card-status type (module "wallets.network"), which the
// plug-in loads by reflection with the Google Pay / Samsung Pay modules and does not ship. It holds
// what a wallet reports about one card; the stand-in wallets of com.sypi.* fill it.
package com.obrito.plugin.wallets.network;

/**
 * What a wallet reports about one card. An empty error means the wallet answered.
 */
public class CardData {
    private final String id;
    private final String error;
    private boolean walletAccessible = true;
    private boolean inWallet;
    private String provisionData = "";

    public CardData(String id, String error) {
        this.id = id == null ? "" : id;
        this.error = error == null ? "" : error;
    }

    public String getId() {
        return id;
    }

    public String getError() {
        return error;
    }

    public boolean isSuccess() {
        return error.isEmpty();
    }

    public boolean isWalletAccessible() {
        return walletAccessible;
    }

    public void setWalletAccessible(boolean walletAccessible) {
        this.walletAccessible = walletAccessible;
    }

    public boolean isInWallet() {
        return inWallet;
    }

    public void setInWallet(boolean inWallet) {
        this.inWallet = inWallet;
    }

    /**
     * The card can be added: the wallet answered, is usable, and does not hold the card yet.
     */
    public boolean isReadyForProvision() {
        return isSuccess() && isWalletAccessible() && !inWallet;
    }

    /**
     * What the issuer needs to build the pass for this wallet (the wallet's id on this device).
     */
    public String getProvisionData() {
        return provisionData;
    }

    public void setProvisionData(String provisionData) {
        this.provisionData = provisionData == null ? "" : provisionData;
    }
}
