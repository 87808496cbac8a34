/*
 * Holds the plugin's login and account state: an in-memory token (profileId), auth strings,
 * profile fields, a location pair and an account list, with the token, profile id, fs auth and
 * user id also written to shared preferences. applyProfile copies a profile JSON into these fields
 * and persists its profile id. onLoginSuccess marks the session logged in and saves the user id.
 * onLogout, resetSession and clearSession each clear a different amount of state. fetchSnapshot
 * checks its preconditions and may serve the snapshot cached in AccountSession; otherwise it runs
 * refreshSnapshot on a background executor and posts the parsed accounts to the callback on the UI
 * thread. Within this class, profileId, authKey, fsAuth and snapshotJson are read and written
 * under stateLock.
 */
package com.obrito.plugin;

import com.obrito.plugin.ApplyEventListener.ApplyEvent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dratara.sdk.utility.JsonTool;
import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.model.Account;
import com.obrito.plugin.utility.SypiLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AccountManager {
    public final Object stateLock = new Object();
    public final Object cardLock = new Object();

    /**
     * Lets only one snapshot request run at a time. refreshSnapshot's compareAndSet makes a second
     * caller return at once instead of waiting for the first request.
     */
    public final AtomicBoolean refreshInProgress = new AtomicBoolean(false);

    /**
     * Holds the login state and the cached snapshot that fetchSnapshot parses.
     * handleSnapshotResponse fills it; this class's snapshotJson field is separate.
     */
    public final AccountSession loginState = new AccountSession();

    public ConfigModel config;
    public boolean ready = false;

    /**
     * In-memory copy of the persisted token. It stays null until loadToken or saveToken sets it;
     * saveProfileId also overwrites it.
     */
    public String profileId = null;
    /**
     * Starts as "", but resetSession sets it to null, so getAuthKey can return either.
     */
    public String authKey = "";
    public String accountType;
    public boolean clientIdMatches;
    public String cardArtLabel;
    public String userId;
    /** Whether the app may post notifications, as sampled when a context is attached. */
    public boolean notificationsEnabled;
    public String last4;
    /**
     * "" means no client id recorded yet; updateClientId adopts the first one it sees.
     */
    public String clientId = "";
    public String fsAuth = null;

    public JsonObject snapshotJson = null;
    /**
     * setAccounts and getAccounts copy the list, so callers never share this backing list.
     * clearAccounts, resetSession and onLogout clear it in place.
     */
    public List accounts = new ArrayList();
    /**
     * (-1.0, -1.0) marks "no location yet"; hasCoordinates tests for it.
     */
    public Pair<Double, Double> coordinates = new Pair(-1.0, -1.0);

    public final PlugInManager pluginComponents;

    public AccountManager(PlugInManager pluginComponents) {
        this.pluginComponents = pluginComponents;
    }

    public void setNotificationsEnabled(boolean enabled) {
        this.notificationsEnabled = enabled;
    }

    public boolean isReady() {
        return this.ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void clearAccounts() {
        this.accounts.clear();
    }

    /**
     * Reads the persisted token without updating profileId, unlike loadToken.
     */
    public String readTokenPref() {
        SharedPreferences preferences = PrefsStore.getPreferences();
        synchronized(this.stateLock) {
            return preferences.getString("sypi.ingramashind", (String)null);
        }
    }

    /**
     * Removes the token, profile id and UserId preferences and nulls profileId under the lock. It
     * then resets the biometric and login-tutorial preferences outside the lock.
     */
    public void clearSession() {
        synchronized(this.stateLock) {
            this.profileId = null;
            SharedPreferences.Editor editor = PrefsStore.edit();
            editor.remove("sypi.ingramashind");
            editor.remove("sypi.iamarndnd");
            editor.remove("UserId");
            editor.commit();
        }

        // As in saveUserId, the cipher is told to forget its user id whenever the stored UserId
        // changes.
        pluginComponents.getCredentialCipher().forgetUserId();
        this.saveToken("");
        // Biometrics and opt-in are turned off and the tutorial is marked unshown, while
        // persistent login is switched back on.
        BiometricPrefs.setStoredToken("");
        BiometricPrefs.setBiometricEnabled(false);
        BiometricPrefs.setOptinConfirmed(false);
        LoginTutorialPrefs.setTutorialShown(false);
        LoginTutorialPrefs.setPersistentLogin(true);
    }

    /**
     * A null or empty token is ignored. For example, a profile without gps_syf_profileid leaves
     * the previous token in place. commit() writes synchronously before the lock is released.
     */
    public final void saveToken(String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        synchronized(this.stateLock) {
            this.profileId = token;
            SharedPreferences.Editor editor = PrefsStore.edit();
            editor.putString("sypi.ingramashind", this.profileId);
            editor.commit();
        }
    }

    /**
     * Re-reads the preference on every call, so a removal by clearSession or onLogout shows up
     * here. Returns null if no token was ever saved.
     */
    public String loadToken() {
        SharedPreferences preferences = PrefsStore.getPreferences();
        synchronized(this.stateLock) {
            this.profileId = preferences.getString("sypi.ingramashind", (String)null);
            return this.profileId;
        }
    }

    /**
     * Blocks on the network, so it must run off the UI thread, as fetchSnapshot arranges. It
     * returns silently when there is no token or another refresh is already running.
     */
    public void refreshSnapshot() {
        if (TextUtils.isEmpty(this.loadToken())) {
            return;
        }

        if (!this.refreshInProgress.compareAndSet(false, true)) {
            return;
        }

        ApiResponse response;
        try {
            response = ApiResponse.fromRequest(SnapshotRequests.createFetchSnapshotRequest());
        } finally {
            this.refreshInProgress.set(false);
        }

        // A non-200 status leaves the previously cached snapshot untouched.
        if ("200".equals(response.getStatusCode())) {
            this.handleSnapshotResponse(response);
        }
    }

    /**
     * The checks run in order: initialisation, network, config reader, feature flag, token. Each
     * failure is reported synchronously on the caller's thread, and so is a cached hit when
     * useCached is true. A network fetch reports later on the UI thread.
     */
    public void fetchSnapshot(final SynchronyPlugIn.SnapshotCallback callback, boolean useCached) {
        // Plugin initialization check
        if (!this.pluginComponents.getSessionManager().i()) {
            SypiLog.d("", "You must initialize the Synchrony Plugin first");
            this.notifyFailure(callback, new IOException("You must initialize the Synchrony Plugin first"));
            return;
        }
        // Network connectivity check
        if (!AppUtils.isNetworkConnected(pluginComponents.getAppContext())) {
            SypiLog.d("", "Internet must be enabled to fetch Snapshot API.");
            this.notifyFailure(callback, new IOException("Internet must be enabled to fetch Snapshot API."));
            return;
        }

        // snapshotApi feature must be enabled
        if (pluginComponents.getProfileFlow().getConfigReader() == null) {
            SypiLog.d("", "SyPI getFeatures() is null.");
            this.notifyFailure(callback, new IOException("Snapshot fetch failed."));
            return;
        }
        // The null check just above is what guards this second getConfigReader() call.
        if (!pluginComponents.getProfileFlow().getConfigReader().a("snapshotApi", false)) {
            SypiLog.d("SyPI", "Snapshot Api disabled");
            this.notifyFailure(callback, new IOException("Snapshot Api disabled"));
            return;
        }

        // Token must exist
        if (TextUtils.isEmpty(this.loadToken())) {
            SypiLog.d("", "User Has never logged in");
            this.notifyFailure(callback, new IOException("User Has never logged in"));
            return;
        }

        if (useCached) {
            JsonObject cached = this.loginState.getSnapshot();
            if (cached != null) {
                List accountList = Account.parseSnapshotData(cached);
                this.notifySuccess(callback, accountList);
                return;
            }
        }

        // If refreshSnapshot returns early because another refresh is running, the UI step still
        // runs and reads whatever snapshot is cached at that moment.
        GpShopperSdk.execute(new Runnable() {
            public void run() {
                AccountManager.this.refreshSnapshot();
                UiThreadUtil.post(new Runnable() {
                    public void run() {
                        // Reads the shared cache, not the response. If the refresh failed but an
                        // older snapshot exists, the callback gets that older data as a success.
                        JsonObject snapshot = AccountManager.this.loginState.getSnapshot();
                        if (snapshot != null) {
                            List accountList = Account.parseSnapshotData(snapshot);
                            AccountManager.this.notifySuccess(callback, accountList);
                        } else {
                            AccountManager.this.notifyFailure(callback, new IOException("Snapshot fetch failed"));
                        }
                    }
                });
            }
        });
    }

    /**
     * A null callback is ignored here and in notifySuccess.
     */
    public final void notifyFailure(SynchronyPlugIn.SnapshotCallback callback, Exception exception) {
        if (callback != null) {
            callback.onFailure(exception);
        }
    }

    public final void notifySuccess(SynchronyPlugIn.SnapshotCallback callback, List accountList) {
        if (callback != null) {
            callback.onSuccess(accountList);
        }
    }

    /**
     * Answers synchronously from the idle timer's account snapshot and ignores useCached. callback
     * must not be null.
     */
    public void fetchAccount(SynchronyPlugIn.AccountCallback callback, boolean useCached) {
        Account account = pluginComponents.getIdleTimer().getAccountSnapshot();
        if (account != null) {
            callback.onSuccess(account);
        } else {
            callback.onFailure(new IOException("Account fetch failed"));
        }
    }

    public void setAccounts(List accountList) {
        this.accounts = new ArrayList(accountList);
    }

    public List getAccounts() {
        return new ArrayList(this.accounts);
    }

    public ConfigModel getConfig() {
        return this.config;
    }

    public String getUserId() {
        return this.userId;
    }

    public final void saveProfileId(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        synchronized(this.stateLock) {
            this.profileId = id;
            SharedPreferences.Editor editor = PrefsStore.edit();
            editor.putString("sypi.iamarndnd", this.profileId);
            editor.commit();
        }
    }

    /**
     * Example: with clientId "" and client_id "c1", it adopts "c1" and sets clientIdMatches to
     * true. A later "c2" sets it to false, and clientId stays "c1". Without the key, nothing
     * changes.
     */
    public final void updateClientId(JsonObject userInfo) {
        if (userInfo.has("client_id")) {
            String newClientId = JsonTool.getStringOrEmpty(userInfo, "client_id");
            if (this.clientId.equals("")) {
                this.clientId = newClientId;
                this.clientIdMatches = true;
            } else {
                this.clientIdMatches = newClientId.equals(this.clientId);
            }
        }
    }

    public final void readUserId(JsonObject userInfo) {
        this.userId = JsonTool.getStringOrEmpty(userInfo, "user_id");
    }

    public void setSnapshotJson(JsonObject json) {
        synchronized(this.stateLock) {
            this.snapshotJson = json;
        }
    }

    public Pair<Double, Double> getCoordinates() {
        return this.coordinates;
    }

    /**
     * Compares the unboxed values, so a location with either coordinate exactly -1.0 counts as
     * absent.
     */
    public boolean hasCoordinates() {
        return (Double)this.coordinates.first != -1.0 && (Double)this.coordinates.second != -1.0;
    }

    public String getLast4() {
        return this.last4;
    }

    public AccountSession getLoginState() {
        return this.loginState;
    }

    public String getAuthKey() {
        synchronized(this.stateLock) {
            return this.authKey;
        }
    }

    /**
     * Parses the stored string into a fresh JsonObject on each call. Returns null when nothing has
     * been saved by saveFsAuth since the last reset.
     */
    public JsonObject getFsAuthJson() {
        synchronized(this.stateLock) {
            if (TextUtils.isEmpty(this.fsAuth)) {
                return null;
            }

            return (new Gson()).fromJson(this.fsAuth, JsonObject.class);
        }
    }

    public String getToken() {
        synchronized(this.stateLock) {
            return this.profileId;
        }
    }

    /**
     * Unlike clearSession and saveUserId, this does not call forgetUserId.
     */
    public void clearUserId() {
        PrefsStore.edit().remove("UserId").commit();
    }

    public String getStoredUserId() {
        return PrefsStore.getPreferences().getString("UserId", (String)null);
    }

    public void saveUserId(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        PrefsStore.edit().putString("UserId", id).commit();
        // The tracker's encrypted copy is of the user id stored before.
        pluginComponents.getCredentialCipher().forgetUserId();
    }

    public final void saveFsAuth(String auth) {
        if (TextUtils.isEmpty(auth)) {
            return;
        }
        synchronized(this.stateLock) {
            this.fsAuth = auth;
            SharedPreferences.Editor editor = PrefsStore.edit();
            editor.putString("sypi.rnaterenialv", this.fsAuth);
            editor.commit();
        }
    }

    /**
     * Stores only when "success" is true and an "fs_auth" object is present. The object is
     * serialised back to a string for storage.
     */
    public void storeFsAuth(JsonObject json) {
        if (!JsonTool.getBoolean(json, "success", Boolean.FALSE)) {
            return;
        }

        JsonObject authJson = JsonTool.getJsonObject(json, "fs_auth");
        if (authJson == null) {
            return;
        }
        this.saveFsAuth(authJson.toString());
    }

    public void setAuthKey(String key) {
        synchronized(this.stateLock) {
            this.authKey = key;
        }
    }

    /**
     * Also clears authKey, which onLogout keeps. Only onLogout touches a stored preference (the token).
     */
    public void resetSession() {
        // Unlike onLogout, this never calls setLoginState.
        this.loginState.clearSession();
        synchronized(this.stateLock) {
            this.fsAuth = null;
            this.profileId = null;
            this.authKey = null;
            this.snapshotJson = null;
        }

        // The list is cleared outside stateLock.
        this.accounts.clear();
    }

    /**
     * Clears snapshotJson, removes the token preference, marks the state LOGGED_OUT, then clears
     * the session, profileId and fsAuth. authKey and the UserId preference stay.
     */
    public void onLogout() {
        this.setSnapshotJson((JsonObject)null);
        // A logout ends the persistent login: the stored token goes, the remembered user id stays.
        PrefsStore.edit().remove("sypi.ingramashind").commit();
        this.loginState.setLoginState(AccountSession.LoginState.LOGGED_OUT);
        this.loginState.clearSession();
        synchronized(this.stateLock) {
            this.fsAuth = null;
            this.profileId = null;
        }

        this.accounts.clear();
    }

    /**
     * userId is set only by applyProfile. If this runs first, saveUserId receives null and skips,
     * and the UserId preference is not updated. apply() writes the flag asynchronously.
     */
    public void onLoginSuccess() {
        this.loginState.setLoginState(AccountSession.LoginState.LOGGED_IN);
        this.pluginComponents.dispatchEvent(ApplyEvent.LOGIN_UPDATED);
        this.pluginComponents.getNavigator().incrementLoginCount();
        this.saveUserId(this.userId);
        SharedPreferences.Editor editor = PrefsStore.edit();
        editor.putBoolean("userHasLoggedInBefore", true);
        editor.apply();
    }

    public boolean isLoggedIn() {
        return this.loginState.isLoggedIn();
    }

    /**
     * Example: user_info {last4 "1234", client_id "c1", user_id "u1"} with two available_cards and
     * gps_syf_profileid "p9" sets last4 to "1234", clientId to "c1" and userId to "u1". It stores
     * "p9" under both the profile-id key and the token key.
     */
    public void applyProfile(JsonObject profile) {
        if (profile == null) {
            return;
        }
        if (profile.has("accountType")) {
            this.accountType = JsonTool.getFirstStringFromArray(profile, "accountType", this.accountType);
        }
        if (profile.has("user_info")) {
            JsonObject userInfo = JsonTool.getJsonObject(profile, "user_info");
            if (userInfo.has("last4")) {
                this.last4 = JsonTool.getStringOrEmpty(userInfo, "last4");
            }
            this.updateClientId(userInfo);
            this.readUserId(userInfo);
        }

        if (profile.has("card_art_label")) {
            synchronized(this.cardLock) {
                this.cardArtLabel = JsonTool.getStringOrEmpty(profile, "card_art_label");
            }
        }

        if (profile.has("available_cards")) {
            JsonArray availableCards = profile.getAsJsonArray("available_cards");
            // Only a profile with more than one card stores the profile id under its own key; a
            // single card stores it just as the token.
            if (availableCards.size() > 1) {
                synchronized(this.cardLock) {
                    // saveProfileId takes stateLock while cardLock is held, so the lock order here
                    // is cardLock then stateLock.
                    this.saveProfileId(JsonTool.getStringOrNull(profile, "gps_syf_profileid"));
                }
            }
        }

        this.saveToken(JsonTool.getStringOrNull(profile, "gps_syf_profileid"));
    }

    public JsonObject getSnapshotJson() {
        synchronized(this.stateLock) {
            return this.snapshotJson;
        }
    }


    public void loadConfig() {
        this.config = pluginComponents.getSessionManager();
    }

    /**
     * Stores the raw JSON in AccountSession, both as the snapshot and for its multi-account data.
     * snapshotJson is not touched.
     */
    public boolean handleSnapshotResponse(ApiResponse response) {
        if (!response.getStatusCode().equals("200")) {
            return false;
        }

        loginState.setSnapshot(response.getRawJson());
        loginState.loadMultiAccounts(response.getRawJson());
        return true;
    }

    public boolean hasLoggedInBefore() {
        return PrefsStore.getPreferences().getBoolean("userHasLoggedInBefore", false);
    }

    /**
     * Returns a method reference, so each location update goes straight to setCoordinates.
     */
    public LocationTracker.OnLocationListener asClickHandler() {
        return this::setCoordinates;
    }

    public void setCoordinates(double latitude, double longitude) {
        this.coordinates = new Pair(latitude, longitude);
    }

    /** Whether the account screens report the light/dark theme in use; on unless setting themeTracking is false. */
    public boolean isThemeTrackingEnabled() {
        ConfigReader reader = pluginComponents.getProfileFlow().getConfigReader();
        // Also returns true when no config reader exists yet.
        return reader == null || reader.getBoolean("themeTracking", true);
    }
}
