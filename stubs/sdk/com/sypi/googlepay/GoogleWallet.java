// Stand-in for the Google Pay wallet module (com.sypi.googlepay.GoogleWallet, loaded by reflection
// by GooglePayHelper) and the Google Pay app behind it, a device service that cannot run here. It
// keeps the cards pushed to it in memory, so a test can see which pass reached the wallet and the
// wallet then reports the card as added.
package com.sypi.googlepay;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.obrito.plugin.wallets.googlepay.GoogleWalletApi;
import com.obrito.plugin.wallets.network.CardData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class GoogleWallet implements GoogleWalletApi {

    /** One wallet per device (process), as the real app's wallet id. */
    private static final String WALLET_ID = UUID.randomUUID().toString();
    private static final List<String> pushedPasses = new ArrayList<>();
    private static final Set<String> cardsInWallet = new HashSet<>();
    private static String lastPan = "";

    /** The wallet app's save screen, and the request code its result comes back with. */
    public static final String SAVE_ACTION = "com.sypi.googlepay.SAVE_PASS";
    public static final int SAVE_REQUEST = 200;

    private final AppCompatActivity activity;

    public GoogleWallet(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public CardData requestWalletInfo(String pan, String secret, String walletName, String pushType) {
        synchronized (GoogleWallet.class) {
            lastPan = pan == null ? "" : pan;
            CardData data = new CardData(lastPan, "");
            data.setInWallet(cardsInWallet.contains(lastPan));
            data.setProvisionData(WALLET_ID);
            return data;
        }
    }

    /**
     * Records the pass; the card last asked about is now in the wallet. As the wallet app does, it
     * opens its save screen for a result (request code 200); the plug-in hears back from it.
     */
    @Override
    public void pushToWallet(String idiPass) {
        synchronized (GoogleWallet.class) {
            pushedPasses.add(idiPass == null ? "" : idiPass);
            if (!lastPan.isEmpty()) {
                cardsInWallet.add(lastPan);
            }
        }
        Intent save = new Intent(SAVE_ACTION).putExtra("idi_pass", idiPass);
        activity.runOnUiThread(() -> activity.startActivityForResult(save, SAVE_REQUEST));
    }

    /** The passes pushed so far, oldest first. */
    public static synchronized List<String> getPushedPasses() {
        return new ArrayList<>(pushedPasses);
    }

    public static synchronized boolean isInWallet(String pan) {
        return cardsInWallet.contains(pan);
    }

    /** Empties the wallet (between tests). */
    public static synchronized void reset() {
        pushedPasses.clear();
        cardsInWallet.clear();
        lastPan = "";
    }
}
