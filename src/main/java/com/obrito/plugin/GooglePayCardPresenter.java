/*
 * Handles the Google Pay part of the wallet setup flow. showMessage loads card data off the UI
 * thread and then posts loadWallet back to it. addToGooglePay fetches provisioning info in the
 * background and pushes the card to the wallet. onResult then reacts to the returned activity
 * result, showing a confirmation or a cancellation. The presenter registers itself with the app
 * settings as a listener when it is built.
 */
package com.obrito.plugin;

import android.app.Activity;
import android.content.Intent;

import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.wallets.network.CardData;

import java.lang.ref.WeakReference;

public class GooglePayCardPresenter extends WalletCardPresenter implements ActivityResultRouter.ActivityResultListener {

    public CardData cardData;
    public GooglePayHelper cardDataLoader;

    public GooglePayCardPresenter(PlugInManager plugInManager, WeakReference viewRef, WalletSetupFlow flow) {
        super(plugInManager, viewRef, flow);
        cardDataLoader = new GooglePayHelper(plugInManager);

        plugInManager.getAppSettings().setListener(this);
    }

    @Override
    public WalletType createState() {
        return WalletType.GOOGLE_PAY;
    }

    @Override
    public CardData getCardData() {
        return cardData;
    }

    @Override
    public void updateWallet(VerifiedWalletView walletView) {
        walletView.setPrimaryListener(state, (v) -> addToGooglePay());
    }

    @Override
    public void showWallet(VerifiedWalletView walletView) {
        // A card already in the wallet wins. Otherwise the add state is shown only when the card
        // is ready for provisioning.
        if (cardData.isInWallet()) {
            showInWallet();
        } else if (cardData.isReadyForProvision()) {
            walletView.setWalletStatus(state, WalletCardState.READY_FOR_PROVISION);
        }
    }

    @Override
    public void showMessage(WalletInfoRequest request) {
        GpShopperSdk.execute(() -> {
            cardData = cardDataLoader.requestWalletInfo(request);

            UiThreadUtil.post(this::loadWallet);
            walletQueue.offer(true);
        });
    }

    public void addToGooglePay() {
        services.getActiveView().showLoading();

        tracker.buildLabeledEvent("wallet", "add to google pay", "tap").send();

        GpShopperSdk.execute(() -> {
            IdiPassResult provisionInfo = getProvisionInfo();

            // On failure the result is posted and the update queue is signalled, and the push
            // never happens.
            if (!provisionInfo.isSuccessful()) {
                postResult(provisionInfo);
                updateQueue.offer(true);
                return;
            }

            cardDataLoader.pushToWallet(provisionInfo);
            cardQueue.offer(true);
        });
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        // Results are ignored once the view is gone, and for any request code other than 100 or
        // 200.
        if (viewRef.get() == null) {
            return;
        }

        if (200 != requestCode && 100 != requestCode) {
            return;
        }

        services.getActiveView().hideLoading();

        boolean seeded = false;
        boolean pushed = false;

        // Only code 200 is inspected: OK means the card was pushed and CANCELED means it was
        // cancelled. Code 100 only hides the loading indicator.
        if (200 == requestCode) {
            seeded = (Activity.RESULT_CANCELED == resultCode);
        }

        if (200 == requestCode) {
            pushed = (Activity.RESULT_OK == resultCode);
        }

        String errMessage = null;

        if (pushed) {
            dataSource.showConfirmationDialog(state, profile);

            showInWallet();
            tracker.buildScreenView("card has been added").cd1("google pay").send();

            return;
        }

        // On cancellation the message comes from the googleWallet cardProvisionCancelled reference
        // and is logged as an error screen.
        if (seeded) {
            dataSource.showCancelledDialog(profile);

            FormRef message = profile.getRef("googleWallet", "cardProvisionCancelled", "message");
            errMessage = message.getValue();

            tracker.buildErrorScreenView("wallets", errMessage).send();
        }
    }


}
