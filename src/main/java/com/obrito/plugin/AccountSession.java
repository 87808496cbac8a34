/*
 * Keeps one signed-in session's account data: summary and parsed account lists, card type, account
 * id, image data, the primary account, a pending snapshot and the login state. Server JSON comes
 * in through loadAccountSummaries, loadMultiAccounts and updateAccountInfo. The last two dispatch
 * an ACCOUNT_INFO event so listeners can reread the fields. Most state is guarded by this object's
 * monitor. loginState has its own lock object, so clearSession takes the monitor first and then
 * that lock.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dratara.sdk.utility.JsonTool;
import com.obrito.plugin.model.Gen5Account;

import java.util.ArrayList;
import java.util.List;

public class AccountSession {
    /**
     * Rebuilt under this object's monitor by loadAccountSummaries and emptied by clearSession.
     */
    public final List accountSummaries = new ArrayList<>();
    public final List accounts = new ArrayList<>();
    /**
     * Guards only loginState, apart from the object's monitor, so login-state reads do not wait
     * while an account load holds the monitor.
     */
    public final Object lock = new Object();
    public String cardType = "";
    public String accountId = "";
    public String accountType = "";
    public String selectedAccount = "";
    public String imageData = "";
    public boolean pending = false;
    public JsonObject snapshotJson;
    public LoginState loginState = LoginState.LOGGED_OUT;
    public Gen5Account primaryAccount;

    /**
     * One element of the summaries array, filled field by field from a JSON object by
     * loadAccountSummaries.
     */
    public static class AccountSummary {
        public String accountId;
        public String currentBalance;
        public String cardName;
        public String cardArtLabel;
        public String selectedAccount;
        public String accountType;
        public String clientId;
        public String last4;
        public JsonObject accountAmounts;
        public Integer index;
        public String externalStatus;

        public synchronized void setAccountId(String accountId) {
            this.accountId = accountId;
        }

        public synchronized void setCurrentBalance(String currentBalance) {
            this.currentBalance = currentBalance;
        }

        public synchronized void setCardName(String cardName) {
            this.cardName = cardName;
        }

        public synchronized void setCardArtLabel(String artLabel) {
            this.cardArtLabel = artLabel;
        }

        public void setExternalStatus(String externalStatus) {
            this.externalStatus = externalStatus;
        }

        public synchronized void setLast4(String last4) {
            this.last4 = last4;
        }

        public synchronized void setSelectedAccount(String selectedAccount) {
            this.selectedAccount = selectedAccount;
        }

        public synchronized void setAccountType(String accountType) {
            this.accountType = accountType;
        }

        public synchronized void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public synchronized void setAccountAmounts(JsonObject amounts) {
            this.accountAmounts = amounts;
        }

        public void setIndex(Integer index) {
            this.index = index;
        }
    }

    public enum LoginState {
        LOGGED_OUT,
        CHALLENGE,
        LOGGED_IN,
        SNAPSHOT,
        SNAPSHOT_PROMPT;

        /**
         * Builds a fresh array in declaration order on each call, so a caller changing it does not
         * affect other callers.
         */
        public static LoginState[] allStates() {
            return new LoginState[]{LOGGED_OUT, CHALLENGE, LOGGED_IN, SNAPSHOT, SNAPSHOT_PROMPT};
        }
    }

    public synchronized String getAccountId() {
        return accountId;
    }

    /**
     * Replaces accounts with the parsed list and dispatches the event after leaving the monitor.
     * Any Throwable, including one from parsing, is swallowed. Because clear runs before the
     * parse, a failed parse leaves the list empty and sends no event.
     */
    public void loadMultiAccounts(final JsonObject data) {
        try {
            synchronized (this) {
                accounts.clear();
                accounts.addAll(Gen5Account.parseMultiAccounts(data));
            }
            PlugInManager.getSharedInstance().dispatchEvent(ApplyEventListener.ApplyEvent.ACCOUNT_INFO);
        } catch (Throwable ignored) {
        }
    }

    /**
     * An absent or empty array returns early and keeps the previous summaries. Otherwise the list
     * is cleared and rebuilt, and elements that are not JSON objects are skipped, so an array
     * holding only non-objects leaves it empty.
     */
    public synchronized void loadAccountSummaries(JsonArray array) {
        if (array == null || array.size() == 0) {
            return;
        }

        accountSummaries.clear();

        for (JsonElement element : array) {
            if (!element.isJsonObject()) {
                continue;
            }

            JsonObject json = element.getAsJsonObject();
            AccountSummary summary = new AccountSummary();

            summary.setClientId(JsonTool.getStringOrEmpty(json, "client_id"));
            summary.setAccountType(JsonTool.getStringOrEmpty(json, "selected_accountType"));
            summary.setAccountId(JsonTool.getStringOrEmpty(json, "accountID"));
            summary.setCurrentBalance(JsonTool.getStringOrEmpty(json, "current_balance"));
            summary.setSelectedAccount(JsonTool.getStringOrEmpty(json, "selected_account"));
            summary.setCardName(JsonTool.getStringOrEmpty(json, "card_name"));
            summary.setCardArtLabel(JsonTool.getStringOrEmpty(json, "card_art_label"));
            // Stores the nested object itself; with Gson a missing key yields null here.
            summary.setAccountAmounts(json.getAsJsonObject("account_amounts"));
            summary.setLast4(JsonTool.getStringOrEmpty(json, "last_4"));
            summary.setIndex(JsonTool.getIntOrNull(json, "index"));
            summary.setExternalStatus(JsonTool.getStringOrEmpty(json, "external_status"));

            accountSummaries.add(summary);
        }
    }

    /**
     * Merges one account payload. Card type, account id and image data change only when the new
     * value is non-empty, and the primary account changes only when parsing returns one, so a
     * partial payload keeps the earlier values. A null payload returns before any event is sent.
     */
    public synchronized void updateAccountInfo(PlugInManager context, JsonObject accountInfo) {
        if (accountInfo == null) {
            return;
        }
        // If card_type is absent, the profile flow's default card type is passed as the fallback.
        String card = JsonTool.getString(accountInfo, "card_type", context.getProfileFlow().getDefaultCardType());

        if (!TextUtils.isEmpty(card)) {
            cardType = card;
        }

        String accountId = JsonTool.getStringOrEmpty(accountInfo, "accountID");
        if (!TextUtils.isEmpty(accountId)) {
            this.accountId = accountId;
        }

        String imageData = JsonTool.getStringOrEmpty(accountInfo, "image_data");
        if (!TextUtils.isEmpty(imageData)) {
            this.imageData = imageData;
        }

        Gen5Account account = Gen5Account.parseAccount(accountInfo);
        if (account != null) {
            this.primaryAccount = account;
        }

        // Dispatched while this object's monitor is still held.
        PlugInManager.getSharedInstance().dispatchEvent(ApplyEventListener.ApplyEvent.ACCOUNT_INFO);
    }

    /**
     * Empties both lists and the string fields and sets login state back to LOGGED_OUT. The
     * snapshot and pending flag stay as they are; resetSnapshot clears those.
     */
    public synchronized void clearSession() {
        accountSummaries.clear();
        accounts.clear();
        cardType = "";
        accountId = "";
        accountType = "";
        selectedAccount = "";
        imageData = "";
        setLoginState(LoginState.LOGGED_OUT);
        primaryAccount = null;
    }

    public synchronized void resetSnapshot() {
        pending = false;
        snapshotJson = null;
    }

    public void setLoginState(LoginState loginState) {
        synchronized (lock) {
            this.loginState = loginState;
        }
    }

    public LoginState getLoginState() {
        synchronized (lock) {
            return loginState;
        }
    }

    public boolean isLoggedIn() {
        synchronized (lock) {
            return loginState == LoginState.LOGGED_IN;
        }
    }

    public synchronized JsonObject getSnapshot() {
        return snapshotJson;
    }


    public synchronized void setSnapshot(JsonObject snapshot) {
        snapshotJson = snapshot;
    }

}
