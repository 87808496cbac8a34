// Stand-in for the Samsung Pay wallet module (com.sypi.samsungpay.SamsungWallet, loaded by
// reflection by SamsungPayHelper) and the Samsung Pay app behind it, a device service that cannot
// run here. It keeps the cards pushed to it in memory, so a test can see which pass reached the
// wallet; the app starts ready, and activate/update make it ready again.
package com.sypi.samsungpay;

import android.app.Activity;

import com.obrito.plugin.SpayCardData;
import com.obrito.plugin.wallets.samsungpay.SamsungWalletApi;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class SamsungWallet implements SamsungWalletApi {

    private static final String WALLET_ID = UUID.randomUUID().toString();
    private static final List<String> pushedPasses = new ArrayList<>();
    private static final Set<String> cardsInWallet = new HashSet<>();
    private static SpayCardData.SpayStatus appStatus = SpayCardData.SpayStatus.SPAY_READY;
    private static String lastCardId = "";

    private final Activity activity;
    private String serviceId = "";
    private String issuerName = "";

    public SamsungWallet(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void initIdiSamsungUtils(String serviceId, String issuerName) {
        this.serviceId = serviceId == null ? "" : serviceId;
        this.issuerName = issuerName == null ? "" : issuerName;
    }

    @Override
    public SpayCardData getSamsungPayStatus() {
        synchronized (SamsungWallet.class) {
            SpayCardData data = new SpayCardData(WALLET_ID, "");
            data.provisionStatus = appStatus;
            return data;
        }
    }

    @Override
    public void activateSamsungPay() {
        synchronized (SamsungWallet.class) {
            appStatus = SpayCardData.SpayStatus.SPAY_READY;
        }
    }

    @Override
    public void updateSamsungPay() {
        synchronized (SamsungWallet.class) {
            appStatus = SpayCardData.SpayStatus.SPAY_READY;
        }
    }

    /**
     * Records the pass; the card last asked about is now in the wallet.
     */
    @Override
    public SpayCardData pushToWallet(String idiPass) {
        synchronized (SamsungWallet.class) {
            pushedPasses.add(idiPass == null ? "" : idiPass);
            if (!lastCardId.isEmpty()) {
                cardsInWallet.add(lastCardId);
            }
            SpayCardData data = new SpayCardData(lastCardId, "");
            data.provisionStatus = appStatus;
            data.setInWallet(!lastCardId.isEmpty());
            data.setProvisionData(WALLET_ID);
            return data;
        }
    }

    @Override
    public SpayCardData requestWalletInfo(String cardId, String token, String cardBrand, String cardLast4Dig) {
        synchronized (SamsungWallet.class) {
            lastCardId = cardId == null ? "" : cardId;
            SpayCardData data = new SpayCardData(lastCardId, "");
            data.provisionStatus = appStatus;
            data.setInWallet(cardsInWallet.contains(lastCardId));
            data.setProvisionData(WALLET_ID);
            return data;
        }
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getIssuerName() {
        return issuerName;
    }

    public static synchronized List<String> getPushedPasses() {
        return new ArrayList<>(pushedPasses);
    }

    public static synchronized boolean isInWallet(String cardId) {
        return cardsInWallet.contains(cardId);
    }

    /** Sets what the app reports (not supported, needs activation, needs update, ready). */
    public static synchronized void setAppStatus(SpayCardData.SpayStatus status) {
        appStatus = status;
    }

    public static synchronized void reset() {
        pushedPasses.clear();
        cardsInWallet.clear();
        appStatus = SpayCardData.SpayStatus.SPAY_READY;
        lastCardId = "";
    }
}
