/*
 * Enumerates two wallet types; all() returns a new array holding both.
 */
package com.obrito.plugin;

public enum WalletType {
    GOOGLE_PAY, SAMSUNG_PAY;

    public static WalletType[] all() {
        return new WalletType[]{GOOGLE_PAY, SAMSUNG_PAY};
    }
}
