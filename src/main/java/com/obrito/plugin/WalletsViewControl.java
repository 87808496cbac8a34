/*
 * Controller for the wallet settings screen shown before identity is verified. createView builds a
 * fresh WalletPreVerifiedView, detaches the previous one, shows loading and starts two background
 * lookups, one per wallet helper. Each lookup stores its status, posts updateWalletAccess to the
 * UI thread and offers a token to resultQueue; updateWalletAccess does nothing until both statuses
 * are set, then updates the view and hides loading. As an OTP callback handler it opens OTP
 * request screens on selection, goes back on cancel and opens WalletSetupFlow on a response.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.widget.Toolbar;

import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.otp.OtpActionRequest;
import com.obrito.plugin.otp.OtpCallbacks;
import com.obrito.plugin.otp.OtpPhoneActionRequest;
import com.obrito.plugin.otp.OtpPhoneAndDeliveryMethods;
import com.obrito.plugin.utility.SypiLog;
import com.obrito.plugin.wallets.network.CardData;

import java.lang.ref.WeakReference;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class WalletsViewControl implements ViewProvider, OtpCallbacks.OtpCallbackHandler {

    public static final String TAG = "ao";

    /**
     * Held weakly so the controller does not keep a replaced view alive; it starts empty, so get()
     * returns null until createView runs.
     */
    public WeakReference<WalletPreVerifiedView> viewRef = new WeakReference<>(null);

    public SelectionStore settings;
    public PlugInManager navigator;
    public CardData googleWalletStatus;
    public SpayCardData samsungWalletStatus;
    public AnalyticsTracker analytics;

    public SamsungPayHelper samsungWalletHelper;
    public GooglePayHelper googleWalletHelper;

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public boolean isFullWidth() {
        return false;
    }

    public WalletsViewControl(PlugInManager navigator){
        this.navigator = navigator;
        this.settings = navigator.getNotificationHelper();
    }
    /**
     * get the view used for wallets
     * @param activity current context.
     * @return The view used for the Walets.
     */
    @Override
    public WalletPreVerifiedView createView(Context activity){
        WalletPreVerifiedView oldView = viewRef.get();
        if(oldView != null) {
            // Clearing the old view's listener stops it from calling back into this controller
            // once it has been replaced.
            oldView.setListener((WalletsViewControl) null);
        }
        WalletPreVerifiedView view = new WalletPreVerifiedView(activity);
        view.setListener(this);
        viewRef = new WeakReference<>(view);
        setupToolbar();
        navigator.getActiveView().showLoading();
        // The helpers must exist before the loads start, because the background runnables read
        // them.
        samsungWalletHelper = new SamsungPayHelper(navigator);
        googleWalletHelper = new GooglePayHelper(navigator);
        loadSamsungWallet();
        loadGoogleWallet();
        analytics = navigator.getEventTracker();
        analytics.buildScreenView("wallet settings")
                .cd1("identity not verified")
                .send();
        return view;
    }

    /**
     * send an action to check sasmsung wallets....
     */
    public void loadSamsungWallet(){
        // Reset to null first so updateWalletAccess cannot proceed with a stale status while this
        // lookup is running.
        samsungWalletStatus = null;
        GpShopperSdk.execute(new Runnable() {
            @Override
            public void run() {
                SpayCardData status = samsungWalletHelper.getSamsungPayStatus();
                samsungWalletStatus = status;
                UiThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        updateWalletAccess();
                    }
                });
                // resultQueue holds one element and offer does not block, so if the first token
                // has not been taken when the second lookup finishes, that offer returns false and
                // the token is dropped.
                resultQueue.offer(Boolean.TRUE);

                logWalletAccessibility("Samsung", status);
            }
        });
    }

    /**
     * make a decision about if this method is even available.
     */
    public void updateWalletAccess(){
        // An update that runs before both statuses are stored returns here and leaves loading
        // shown; the posted update that sees both does the work.
        if (googleWalletStatus == null || samsungWalletStatus == null){
            return;
        }

        // walletAccessible is true only when neither wallet is accessible, so the view is marked
        // accessible if at least one is. Example: Google false and Samsung true gives
        // walletAccessible false and setWalletsAccessible(true).
        boolean walletAccessible = !googleWalletStatus.isWalletAccessible() && !samsungWalletStatus.isWalletAccessible();
        WalletPreVerifiedView view = viewRef.get();
        if (view != null) {
            view.setWalletsAccessible(!walletAccessible);
            view.applyStrings(navigator.getProfileFlow());
        }
        // Loading is hidden even when the view has already been collected.
        navigator.getActiveView().hideLoading();
    }

    public void onVerifyIdentity() {
        analytics.buildLabeledEvent("wallet", "verify identity for wallets", "tap")
                .send();

        // The helpers are released here; createView makes new ones the next time the view is
        // built.
        samsungWalletHelper = null;
        googleWalletHelper = null;

        // With wallet_provision among the stored items the setup flow opens directly; otherwise
        // manual verification is submitted in the background.
        if(settings.getItems().contains("wallet_provision"))
            navigator.getActiveView().navigate(new WalletSetupFlow(navigator));
        else
            new ManualVerificationWalletsStep(navigator, new EligibilityService()).submitInBackground();

    }

    public void setupToolbar(){
        StyleService strings = navigator.getProfileFlow();
        Toolbar toolbar = navigator.getActiveView().getToolbarControl().getToolbar();
        strings.getRef("googleWallet", "screenTitle")
                .applyToolbar(toolbar);
    }

    /**
     * send an action to check google wallets....
     */
    public void loadGoogleWallet(){
        googleWalletStatus = null;
        GpShopperSdk.execute(new Runnable() {
            @Override
            public void run() {
                CardData status = googleWalletHelper.requestWalletInfo(WalletInfoRequest.create());
                googleWalletStatus = status;
                UiThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                            updateWalletAccess();
                    }
                });
                resultQueue.offer(Boolean.TRUE);

                logWalletAccessibility("Google", status);
            }
        });
    }

    /**
     * Takes CardData, so the same logger serves both lookups; it logs accessibility at debug level
     * and, when an error string is present, at error level too.
     */
    public final void logWalletAccessibility(String walletSource, CardData walletStatus){

        SypiLog.d(TAG, walletSource + " Wallet accessible: " + walletStatus.isWalletAccessible());
        if(!TextUtils.isEmpty(walletStatus.getError())) {
            SypiLog.e(TAG,  walletSource + " Wallet accessibility error: " + walletStatus.getError());
        }
    }

    /**
     * Like any field initializer this runs at construction, so the queue exists before either
     * lookup can offer to it.
     */
    public BlockingQueue<Boolean> resultQueue = new ArrayBlockingQueue<>(1);


    @Override
    public void onOtpMethodsSelected(OtpPhoneAndDeliveryMethods selections) {
         // This overload builds an OtpActionRequest; the one below builds an OtpPhoneActionRequest
         // carrying the safelySubstituted flag, and both use the WALLETS flow type.
         OtpActionRequest request = new OtpActionRequest(this, navigator, selections, OtpCallbacks.OtpFlowType.WALLETS);
         navigator.getActiveView().navigate(request);
    }
      @Override
    public void onOtpMethodsSelected(OtpPhoneAndDeliveryMethods selections, boolean safelySubstituted) {
        OtpPhoneActionRequest request = new OtpPhoneActionRequest(this, navigator, selections, safelySubstituted, OtpCallbacks.OtpFlowType.WALLETS);
        navigator.getActiveView().navigate(request);
    }

    @Override
    public void onCancel() {
        // Cancelling OTP selection returns to the previous screen.
        navigator.getActiveView().goBack();
    }


    @Override
    public void onResponse(ApiResponse response) {
         // Any response opens the wallet setup flow; the response content is not inspected.
         navigator.getActiveView().navigate(new WalletSetupFlow(navigator));
    }
}
