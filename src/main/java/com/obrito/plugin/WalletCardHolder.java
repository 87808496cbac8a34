/*
 * Controls one wallet card's layout. Of the four sections (add, available, activate and update),
 * at most one is shown at a time. Each show method hides all sections first, then reveals the
 * matching one and records walletState. showState maps a WalletCardState onto those methods. The
 * click binders attach listeners to buttons inside the sections and skip any section or button
 * that is missing.
 */
package com.obrito.plugin;

import android.view.View;

public abstract class WalletCardHolder {
    public View rootView;
    public View addToWalletView;
    public View availableInWalletView;
    public View activateWalletView;
    public View updateWalletView;

    public WalletCardState walletState;

    public WalletCardHolder(View rootView) {
        this.rootView = rootView;

        // Any of these lookups may return null. setViewVisibility and bindClick skip a null view,
        // so layouts without a section still work.
        addToWalletView = rootView.findViewById(R.id.addToWallet);
        availableInWalletView = rootView.findViewById(R.id.availableInWallet);
        activateWalletView = rootView.findViewById(R.id.activateWallet);
        updateWalletView = rootView.findViewById(R.id.updateWallet);
    }

    public void setRootVisibility(int visibility) {
        rootView.setVisibility(visibility);
    }

    /**
     * Exactly one of the two add buttons is shown: the dark one when darkMode is true, the light
     * one otherwise.
     */
    public void setDarkMode(boolean darkMode) {
        if (addToWalletView == null) {
            return;
        }

        View lightButton = addToWalletView.findViewById(R.id.addButton);
        View darkButton = addToWalletView.findViewById(R.id.addButtonDarkMode);

        setViewVisibility(lightButton, darkMode ? View.GONE : View.VISIBLE);
        setViewVisibility(darkButton, darkMode ? View.VISIBLE : View.GONE);
    }

    public void setViewVisibility(View view, int visibility) {
        if (view == null) {
            return;
        }

        view.setVisibility(visibility);
    }

    /**
     * Every section stays hidden here. Only walletState changes to IN_WALLET.
     */
    public void showInWallet() {
        hideAll();
        walletState = WalletCardState.IN_WALLET;
    }

    public void showReadyForProvision() {
        hideAll();
        setViewVisibility(addToWalletView, View.VISIBLE);
        walletState = WalletCardState.READY_FOR_PROVISION;
    }

    public void showNeedsActivation() {
        hideAll();
        setViewVisibility(activateWalletView, View.VISIBLE);
        walletState = WalletCardState.NEEDS_ACTIVATION_S;
    }

    public void showNeedsUpdate() {
        hideAll();
        setViewVisibility(updateWalletView, View.VISIBLE);
        walletState = WalletCardState.NEEDS_UPDATE_S;
    }

    /**
     * States other than these four change neither the visibility nor walletState.
     */
    public void showState(WalletCardState state) {
        switch (state) {
            case READY_FOR_PROVISION:
                showReadyForProvision();
                break;
            case IN_WALLET:
                showInWallet();
                break;
            case NEEDS_ACTIVATION_S:
                showNeedsActivation();
                break;
            case NEEDS_UPDATE_S:
                showNeedsUpdate();
                break;
            default:
                break;
        }
    }

    public abstract void bindTexts(StyleService styleService);

    public void bindClick(View parent, int buttonId, View.OnClickListener listener) {
        if (parent == null) {
            return;
        }

        View button = parent.findViewById(buttonId);
        if (button != null) {
            button.setOnClickListener(listener);
        }
    }

    /**
     * The listener goes on both the light and the dark add button, so the visible one responds
     * whichever mode setDarkMode chose.
     */
    public void setAddClickListener(View.OnClickListener listener) {
        bindClick(addToWalletView, R.id.addButton, listener);
        bindClick(addToWalletView, R.id.addButtonDarkMode, listener);
    }

    public void setActivateClickListener(View.OnClickListener listener) {
        bindClick(activateWalletView, R.id.setupButton, listener);
    }

    /**
     * This uses the same setupButton id as activation, but it is looked up inside
     * updateWalletView, so each section's button gets its own listener.
     */
    public void setUpdateClickListener(View.OnClickListener listener) {
        bindClick(updateWalletView, R.id.setupButton, listener);
    }

    public void hideAll() {
        setViewVisibility(addToWalletView, View.GONE);
        setViewVisibility(availableInWalletView, View.GONE);
        setViewVisibility(activateWalletView, View.GONE);
        setViewVisibility(updateWalletView, View.GONE);
    }
}
