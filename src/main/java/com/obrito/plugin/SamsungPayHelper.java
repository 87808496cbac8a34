/*
 * Wraps an optional Samsung wallet module behind availability checks. The constructor tries to
 * load the module's implementation by reflection with the current activity. When that succeeds, it
 * initializes the module with the service id and issuer name from the profile flow's
 * "samsungWallet" settings. Status and wallet-info requests first call getAvailabilityError, and
 * if it reports a problem they return an SpayCardData carrying that message instead of calling the
 * module. activate, update and pushToWallet simply skip the call when no module was loaded.
 */
package com.obrito.plugin;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.obrito.plugin.utility.SypiLog;
import com.obrito.plugin.wallets.samsungpay.SamsungWalletApi;

import java.lang.reflect.Constructor;

public class SamsungPayHelper {

    public static final String TAG = "bk";
    /**
     * These strings also serve as the error text in SpayCardData results, and the missing-module
     * one is logged when loading fails.
     */
    public final String moduleMissingMessage = "Sypi Samsung-Pay module isn't added.";
    public final String featureDisabledMessage = "features.samsungWallet should be TRUE in config";

    public PlugInManager sdk;
    public SamsungWalletApi walletApi;


    public SamsungPayHelper(PlugInManager sdk) {
        this.sdk = sdk;
        // Field initializers have already run, so createWalletApi can log moduleMissingMessage. A
        // null result leaves every wallet call below inert.
        this.walletApi = createWalletApi();
        if (walletApi != null) {
            String serviceId = sdk.getProfileFlow().getRef("samsungWallet", "serviceId").getValue();
            String issuerName = sdk.getProfileFlow().getRef("samsungWallet", "issuerName").getValue();
            walletApi.initIdiSamsungUtils(serviceId,issuerName);
        }
    }

    public SpayCardData getSamsungPayStatus() {
        String errMsg = getAvailabilityError();
        if (!TextUtils.isEmpty(errMsg)) {
            // The first argument is empty and the error message is passed second.
            return new SpayCardData("", errMsg);
        }
        return walletApi.getSamsungPayStatus();
    }

    /**
     * The feature check comes before the module check, so a disabled feature is reported even when
     * the module is present. An empty string means available, which is what callers test with
     * TextUtils.isEmpty.
     */
    public String getAvailabilityError() {
        if (!isEnabled(sdk)) {
            return featureDisabledMessage;
        }
        if (walletApi == null) {
            return moduleMissingMessage;
        }
        return "";
    }

    public static boolean isEnabled(PlugInManager sdk) {
        return false;
    }

    public void activate() {
        if (walletApi != null) {
            walletApi.activateSamsungPay();
        }
    }

    public void update() {
        if (walletApi != null) {
            walletApi.updateSamsungPay();
        }
    }

    // The Samsung Pay module is optional and loaded by reflection when present
    public final SamsungWalletApi createWalletApi() {
        try {
            // The class is found only when the module is on the classpath and must offer a
            // constructor taking an Activity. A missing class logs the short message, while any
            // other failure, such as no matching constructor or a failed cast, logs the full stack
            // trace.
            Class serviceClass = Class.forName("com.sypi.samsungpay.SamsungWallet");
            Constructor constructor = serviceClass.getConstructor(Activity.class);
            return (SamsungWalletApi) constructor.newInstance(PlugInManager.getCurrentActivity());
        } catch (ClassNotFoundException cnfe) {
            SypiLog.w(TAG, moduleMissingMessage);
        } catch (Exception e) {
            SypiLog.w(TAG, Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * This method checks only whether the module is present, not getAvailabilityError, and it
     * returns null when the module is absent.
     */
    public SpayCardData pushToWallet(IdiPassResult idiPassResult) {
        if (walletApi == null) {
            return null;
        }
        String idiPass = idiPassResult.getIdiPass();
        return walletApi.pushToWallet(idiPass);
    }

    public SpayCardData requestWalletInfo(WalletInfoRequest walletInfoRequest) {
        String errMsg = getAvailabilityError();
        if (!TextUtils.isEmpty(errMsg)) {
            return new SpayCardData("", errMsg);
        }
        String cardId = walletInfoRequest.getCardId();
        String token = walletInfoRequest.getToken();
        // The brand joins the company name and card id with a space, so company "Store" and card
        // id "42" give "Store 42".
        String cardBrand = sdk.getProfileFlow().getCompanyName() + " " + cardId;
        String cardLast4Dig = walletInfoRequest.getDisplayName();
        return walletApi.requestWalletInfo(cardId, token, cardBrand, cardLast4Dig);
    }
}
