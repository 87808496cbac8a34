/*
 * Holds digital card state for a session. Each of the two verification calls builds a request,
 * remembers it as lastRequest and wraps it in an ApiResponse. parseCard caches the decoded card
 * until it is cleared or replaced. The static helpers remove stored fingerprint key pairs from
 * shared preferences, and isDigitalCardEnabled combines a config switch with account availability.
 */
package com.obrito.plugin;

import android.content.SharedPreferences;

import com.obrito.plugin.digitalcard.models.DigitalCard;

public class DigitalCardManager {

    public final PlugInManager services;
    public DigitalCard digitalCard;
    public SypiRequest lastRequest;

    public DigitalCardManager(PlugInManager services) {
        this.services = services;
    }

    public ApiResponse loadCardData(String ss4, String z) {
        lastRequest = DigitalCardRequests.verificationRequestSsn(ss4, z);
        return ApiResponse.fromRequest(lastRequest);
    }


    /**
     * apply() makes both removals visible in memory together and writes them to disk in the
     * background.
     */
    public static void clearFingerprintSzKeys() {
        SharedPreferences.Editor editor = PrefsStore.edit();
        editor.remove("sypi.dc.fp.s");
        editor.remove("sypi.dc.fp.z");
        editor.apply();
    }

    public ApiResponse fetchCardData(String cvv, String d) {
        lastRequest = DigitalCardRequests.verificationRequestCvv(cvv, d);
        return ApiResponse.fromRequest(lastRequest);
    }

    public DigitalCard parseCard(ApiResponse response) {
        digitalCard = DigitalCardRequests.parseDigitalCard(response);
        return digitalCard;
    }

    public DigitalCard getDigitalCard() {
        return digitalCard;
    }

    public void clearDigitalCard() {
        digitalCard = null;
    }

    public boolean isDigitalCardEnabled() {
        CardAccountStore snapshot = services.getIdleTimer();
        StyleService profile = services.getProfileFlow();

        // Both checks must pass: the "digitalCard" config flag, queried with false as its
        // fallback, and the account snapshot's availability.
        return profile.getConfigReader().isEnabled("digitalCard", false)
                && snapshot.isDigitalCardAvailable();
    }

    public void setDigitalCard(DigitalCard card) {
        digitalCard = card;
    }

    public static void clearFingerprintCdKeys() {
        SharedPreferences.Editor editor = PrefsStore.edit();
        editor.remove("sypi.dc.fp.c");
        editor.remove("sypi.dc.fp.d");
        editor.apply();
    }
}
