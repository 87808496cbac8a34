package com.obrito.plugin;

/**
 * The state of the card in one wallet, as the wallet settings screen shows it. The _S states are
 * Samsung Pay's: the wallet app must first be activated or updated.
 */
public enum WalletCardState {
    IN_WALLET,
    READY_FOR_PROVISION,
    NEEDS_ACTIVATION_S,
    NEEDS_UPDATE_S
}
