/*
 * Runs the wallet settings screen. createView shows loading, binds a VerifiedWalletView and two
 * card presenters that share its weak reference, then fetches wallet account info in an execute
 * task. That info is passed to both presenters, or an error dialog is shown. Message dialogs are
 * kept in activeDialog so that a SESSION_TIMED_OUT event can dismiss the one showing. The error
 * dialog logs the failure and then sends the user back from the screen.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.dratara.sdk.utility.UiThreadUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class WalletSetupFlow implements ViewProvider, BackHandler, ApplyEventListener {

    public WeakReference viewRef = new WeakReference<>(null);
    public PlugInManager host;
    public WalletInfoRequest walletInfo;
    public StyleService strings;
    public WalletCardPresenter primaryHandler;
    public WalletCardPresenter secondaryHandler;
    /**
     * Holds only the most recently shown message dialog; the error dialog is not stored here.
     */
    public AlertDialog activeDialog;
    public AnalyticsTracker analytics;
    /**
     * Capacity one: startWalletSetup offers true after each status pass, and offer drops the value
     * when one is already waiting.
     */
    public BlockingQueue resultQueue = new ArrayBlockingQueue(1);

    public WalletSetupFlow(PlugInManager host) {
        this.host = host;
    }

    @Override
    public VerifiedWalletView createView(Context context) {
        // Loading is shown before setup starts; showServiceError dismisses progress on failure.
        host.getActiveView().showLoading();

        VerifiedWalletView oldView = (VerifiedWalletView) this.viewRef.get();
        if (oldView != null) {
            oldView.setCallback(null);
        }

        strings = host.getProfileFlow();
        VerifiedWalletView view = createWalletView(context);
        this.viewRef = new WeakReference<>(view);
        applyToolbarTitle();
        view.bindText(strings);

        // Presenters are recreated with each view and share the viewRef assigned just above, so
        // that assignment must come first.
        primaryHandler = new GooglePayCardPresenter(host, viewRef, this);
        secondaryHandler = new SamsungPayCardPresenter(host, viewRef, this);
        analytics = host.getEventTracker();

        trackSettingsShown();
        // Registration happens on every createView call, so SESSION_TIMED_OUT handling begins once
        // a view has been created.
        host.registerApplyEventListener(this);
        startWalletSetup();
        return view;
    }

    public void startWalletSetup() {
        GpShopperSdk.execute(() -> {
            // Account info is fetched once and reused when the view is recreated, so later views
            // show the first result.
            if(walletInfo == null) {
                walletInfo = WalletRequests.buildAccountInfoRequest();
            }
            handleWalletStatus();
            resultQueue.offer(true);
        });
    }

    public void handleWalletStatus() {
        // walletInfo must be set first; startWalletSetup assigns it before calling this.
        if(walletInfo.isSuccessful()) {
            primaryHandler.showMessage(walletInfo);
            secondaryHandler.showMessage(walletInfo);
        } else {
            ApiResponse response = walletInfo.getResponse();
            showServiceError(response);
        }
    }

    public VerifiedWalletView createWalletView(Context context) {
        return new VerifiedWalletView(context, this);
    }

    public void trackSettingsShown() {
        analytics
                .buildScreenView("wallet settings")
                .cd1("identity verified")
                .send();
    }

    public void applyToolbarTitle() {
        Toolbar toolbar = host.getActiveView().getToolbarControl().getToolbar();

        FormRef titleAndAccessibility = strings.getRef("googleWallet", "screenTitle");
        titleAndAccessibility.applyToolbar(toolbar);
    }

    public void showServiceError(ApiResponse response) {
        // Posted to the UI thread because this runs from the background setup task. A null
        // response falls back to the default text.
        UiThreadUtil.post(() -> {
            host.getActiveView().dismissProgress();
            String message = response != null ? response.getMessageOrDefault("Sorry, we were unable to complete your request at this time. Please try again.") :
                    "Sorry, we were unable to complete your request at this time. Please try again.";
            ErrorDialogs.showDialog(createErrorDialogFactory(message));
        });
    }

        public void showCancelledDialog(StyleService strings) {
        showMessageDialog(
                strings.getRef("googleWallet", "cardProvisionCancelled", "title").getValue(),
                strings.getRef("googleWallet", "cardProvisionCancelled", "message").getValue()
        );
    }

    public final void showMessageDialog(String title, String message) {
        // No dialog is shown once the view is gone, since its context is needed to build one.
        if(viewRef.get() == null) {
            return;
        }
        Context context = ((VerifiedWalletView)viewRef.get()).getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", null);
        activeDialog = builder.show();
    }

    public void showConfirmationDialog(WalletType walletType, StyleService strings) {
        String wallet = "";
        // Wallet types other than these two cases leave wallet empty, and then no dialog is shown.
        switch(walletType) {
            case GOOGLE_PAY:
                wallet = "googleWallet";
                break;
            case SAMSUNG_PAY:
                wallet = "samsungWallet";
                break;
        }
        if(!TextUtils.isEmpty(wallet)) {
            showMessageDialog(
                    strings.getRef(wallet, "confirmationDialogTitle").getValue(),
                    strings.getRef(wallet, "confirmationDialogMessage").getValue()
            );
        }
    }

    @Override
    public void handleEvent(ApplyEvent event) {
        switch(event) {
            case SESSION_TIMED_OUT:
                if(activeDialog != null) {
                    activeDialog.dismiss();
                    activeDialog = null;
                }
        }
    }

    @Override
    public boolean isFullWidth() {
        return false;
    }

    @Override
    public void onClose() {

    }

    public EventBusHelper.DialogFactory createErrorDialogFactory(final String errorMsg) {
        return new EventBusHelper.DialogFactory() {
            @Override
            public Dialog createDialog(Context context) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // The dialog text is the fixed default, and errorMsg only goes into the analytics
                // error view. The dialog is not cancelable, so the OK button is the only way out.
                builder.setCancelable(false).setMessage("Sorry, we were unable to complete your request at this time. Please try again.").setNeutralButton(R.string.sypi_ok,
                        (dialog, which) -> {
                    EventBusHelper.publish(EventBusHelper.DialogResult.DIALOG_USER_DISMISS, null);
                    dialog.dismiss();
                    analytics.buildErrorScreenView("wallets", errorMsg).send();
                    // After publishing the dismiss result and logging, a back press on the current
                    // activity leaves the wallet screen.
                    PlugInManager.getCurrentActivity().onBackPressed();
                      });
                Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                return dialog;
            }
        };
    }
}
