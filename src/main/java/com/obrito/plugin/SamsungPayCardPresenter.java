/*
 * Runs the Samsung Pay row of a wallet setup screen. It fetches wallet info off the main thread,
 * chooses which status the row shows, and runs the add, activate and update actions. showMessage
 * stores the fetched SpayCardData and then posts loadWallet to the UI thread, and showWallet reads
 * that cardData, so showMessage must finish first. addToWallet gets provisioning info in the
 * background, pushes the card, and returns to the UI thread through handleCardResult. Each
 * background step offers Boolean.TRUE to an inherited queue when it finishes.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.wallets.network.CardData;

import java.lang.ref.WeakReference;

public class SamsungPayCardPresenter extends WalletCardPresenter {

    public SamsungPayHelper samsungPayHelper;

    public SpayCardData cardData;

    public SamsungPayCardPresenter(PlugInManager services, WeakReference hostActivity, WalletSetupFlow dataSource) {
        super(services, hostActivity, dataSource);
        this.samsungPayHelper = new SamsungPayHelper(services);
    }

    @Override
    public CardData getCardData() {
        return cardData;
    }

    @Override
    public WalletType createState() {
        return WalletType.SAMSUNG_PAY;
    }

    /**
     * The checks run in order, so a card already in the wallet wins over every other state. If no
     * check matches, the row's status is left as it was.
     */
    @Override
    public void showWallet(VerifiedWalletView walletView) {
        if (cardData.isInWallet()) {
            showInWallet();
        } else if (cardData.isReadyForProvision()) {
            walletView.setWalletStatus(state, WalletCardState.READY_FOR_PROVISION);
        } else if (cardData.needsActivation()) {
            walletView.setWalletStatus(state, WalletCardState.NEEDS_ACTIVATION_S);
        } else if (cardData.needsUpdate()) {
            walletView.setWalletStatus(state, WalletCardState.NEEDS_UPDATE_S);
        }
    }

    /**
     * The loading view shown here is hidden again in handleCardResult on success. A failed
     * provisioning lookup goes to postResult and signals updateQueue instead of cardQueue.
     */
    public void addToWallet() {
        services.getActiveView().showLoading();
        tracker.buildLabeledEvent("wallet", "add to samsung pay", "tap").send();
        GpShopperSdk.execute(() -> {
            IdiPassResult provisionInfo = getProvisionInfo();
            if (provisionInfo.isSuccessful()) {
                postCardResult(samsungPayHelper.pushToWallet(provisionInfo));
                cardQueue.offer(Boolean.TRUE);
            } else {
                postResult(provisionInfo);
                updateQueue.offer(Boolean.TRUE);
            }
        });
    }

    public void signInAndActivate() {
        samsungPayHelper.activate();
        tracker.buildLabeledEvent("wallet", "sign in and activate samsung pay", "tap").send();
    }

    public void updateSamsungPay() {
        samsungPayHelper.update();
        tracker.buildLabeledEvent("wallet", "update samsung pay", "tap").send();
    }

    @Override
    public void showMessage(WalletInfoRequest request) {
        GpShopperSdk.execute(() -> {
            // Assigned on the background thread before loadWallet is posted, so loadWallet sees
            // the new value.
            cardData = samsungPayHelper.requestWalletInfo(request);

            UiThreadUtil.post(this::loadWallet);
            walletQueue.offer(Boolean.TRUE);
        });
    }

    public void onWalletAdded() {
        dataSource.showConfirmationDialog(state, profile);
        showInWallet();
        tracker.buildScreenView("card has been added").cd1("samsung pay").send();
    }

    public void postCardResult(final SpayCardData value) {
        UiThreadUtil.post(() -> handleCardResult(value));
    }

    /**
     * A null result or a card that is not in the wallet ends in the error path, with the card's
     * error text when there is one.
     */
    public void handleCardResult(final SpayCardData spayCardData) {
        services.getActiveView().hideLoading();
        if (spayCardData != null && spayCardData.isInWallet()) {
            onWalletAdded();
        } else {
            showErrorMessage(spayCardData != null ? spayCardData.getError() : null);
        }
    }

    @Override
    public void updateWallet(VerifiedWalletView walletView) {
        walletView.setPrimaryListener(state, v -> addToWallet());
        walletView.setClickListener(state, v -> signInAndActivate());
        walletView.setSecondaryListener(state, v -> updateSamsungPay());
    }

    /**
     * The dialog is always the default one. Only the tracked event carries the debug text, and
     * empty text is replaced with a generic message.
     */
    public void showErrorMessage(String debugMessage) {
        ErrorDialogs.showDefaultError();
        tracker.buildErrorScreenView(
            "wallets",
            TextUtils.isEmpty(debugMessage) ?
                "Sorry, we were unable to complete your request at this time. Please try again." :
                debugMessage
        ).send();
    }
}
