/*
 * Base for presenters that show one card's wallet state in a VerifiedWalletView. Subclasses supply
 * the card data, the WalletType state created once in the constructor, and how the wallet is
 * shown, updated and messaged. loadWallet binds, updates and shows the card when its data reports
 * success, and otherwise shows a generic error. Provisioning results are posted to the UI thread,
 * where only failures are handled: loading is hidden and a server or generic error is shown and
 * tracked.
 */
package com.obrito.plugin;

import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.wallets.network.CardData;

import java.lang.ref.WeakReference;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Base presenter for the wallet state of a card
 */
public abstract class WalletCardPresenter {

    public PlugInManager services;
    public StyleService profile;
    public WalletSetupFlow dataSource;
    public WeakReference<VerifiedWalletView> viewRef;
    public final WalletType state;
    public AnalyticsTracker tracker;
    public BlockingQueue walletQueue = new ArrayBlockingQueue<>(1);
    public BlockingQueue cardQueue = new ArrayBlockingQueue<>(1);
    public BlockingQueue updateQueue = new ArrayBlockingQueue<>(1);

    public WalletCardPresenter(PlugInManager services,
                               WeakReference<VerifiedWalletView> viewRef,
                               WalletSetupFlow dataSource) {
        this.services = services;
        this.viewRef = viewRef;
        this.dataSource = dataSource;

        profile = services.getProfileFlow();
        tracker = services.getEventTracker();

        // createState is an overridable method called from the constructor, so it runs before any
        // subclass field initialisers and must not rely on them.
        state = createState();
    }
    public abstract WalletType createState();

    public void loadWallet() {
        // Returns silently when there is no card data, when wallet access is off, or when the view
        // has been collected; only a failed card response shows an error.
        if (!canAccessWallet()) {
            return;
        }

        VerifiedWalletView view = viewRef.get();
        if (null == view) {
            return;
        }

        // On success, the loading indicator is hidden only after binding, updating and showing
        // have finished.
        if (getCardData().isSuccess()) {
            view.bindCard(state, profile);
            updateWallet(view);
            showWallet(view);
            services.getActiveView().hideLoading();

        } else {
            showError();
        }
    }

    public boolean canAccessWallet() {
        // Without card data, the answer is false.
        if (getCardData() == null) return false;
        return getCardData().isWalletAccessible();
    }

    public abstract CardData getCardData();
    public abstract void showWallet(VerifiedWalletView view);

    public void showInWallet() {
        if (null == viewRef.get()) {
            return;
        }
        viewRef.get().setWalletStatus(state, WalletCardState.IN_WALLET);
        viewRef.get().applyManageText(state, profile);
    }

    public abstract void updateWallet(VerifiedWalletView view);
    public abstract void showMessage(WalletInfoRequest message);

    public IdiPassResult getProvisionInfo() {
        return WalletRequests.buildIdiPassRequest(getCardData().getProvisionData());
    }

    // Post the result to the UI thread for handling
    public void postResult(final IdiPassResult result) {
        // handleResult hides the loading indicator and shows dialogs, which Android UI classes
        // require on the main thread.
        UiThreadUtil.post(() -> { handleResult(result); } );
    }

    public void showError() {
        ErrorDialogs.showDialog(dataSource.createErrorDialogFactory("Sorry, we were unable to complete your request at this time. Please try again."));
    }

    public void handleResult(IdiPassResult result) {
        // A successful result needs nothing more here. On failure, loading is hidden first; the
        // server's message is shown and tracked when a response exists, and otherwise the generic
        // message is used.
        if (result.isSuccessful()) {
            return;
        }
        services.getActiveView().hideLoading();
        ApiResponse response = result.getResponse();
        if (null != response) {
            showServerError(response);
            tracker.buildErrorScreenView("wallets", response.getMessageOrDefault("Sorry, we were unable to complete your request at this time. Please try again.")).send();
        }
        else {
            showError();
            tracker.buildErrorScreenView("wallets", "Sorry, we were unable to complete your request at this time. Please try again.").send();
        }
    }

    public void showServerError(ApiResponse response) {
        ErrorDialogs.showServiceError(response);
    }
}
