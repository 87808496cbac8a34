/*
 * Holds the SDK's shared flags and the Origin that started the flow in one lazily created object.
 * Callers read and set them through the public fields or the accessors.
 */
package com.obrito.plugin;

public class SdkState {

    public static SdkState instance;

    /**
     * The instance is created on first use, and every later call returns the same object.
     */
    public static SdkState getInstance() {
        if (instance == null) {
            instance = new SdkState();
        }
        return instance;
    }

    public enum Origin {
        APPLY_INTERSTITIAL,
        HOST_APP;

        /**
         * This returns the result of values() for the enum.
         */
        public static Origin[] all() {
            return values();
        }
    }

    /**
     * Every flag starts false and source starts null until it is set.
     */
    public boolean interstitialShown = false;
    public boolean hostAppReady = false;
    public boolean cardAdded = false;
    public boolean walletOpened = false;
    public boolean provisionPending = false;
    public boolean offlineMode = false;
    public boolean sessionActive = false;
    public boolean loggedIn = false;
    public Origin source;

    public void setInterstitialShown(boolean interstitialShown) {
        this.interstitialShown = interstitialShown;
    }

    public void setHostAppReady(boolean hostAppReady) {
        this.hostAppReady = hostAppReady;
    }

    public boolean isInterstitialShown() {
        return interstitialShown;
    }

    public boolean isHostAppReady() {
        return hostAppReady;
    }

    public boolean isCardAdded() {
        return cardAdded;
    }

    public void setSource(Origin origin) {
        source = origin;
    }

    public Origin getSource() {
        return source;
    }

    public boolean isWalletOpened() {
        return walletOpened;
    }

    public boolean isProvisionPending() {
        return provisionPending;
    }

    public boolean isOfflineMode() {
        return offlineMode;
    }

    public boolean isSessionActive() {
        return sessionActive;
    }
}
