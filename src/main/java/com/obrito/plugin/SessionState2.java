/*
 * Holds per-session flags for the plugin: whether a flow is in progress, the login status, a
 * pending navigation and the close-button setting. It also wraps preference-backed values such as
 * the login counter and the saved pm data. processLoginData saves the pm data first. It then
 * applies the profile, loads the available cards and updates account info through the host's state
 * machine.
 */
package com.obrito.plugin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.dratara.sdk.utility.JsonTool;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.obrito.plugin.utility.SypiLog;

/**
 * Stores SYPI settings for the current session
 */
public final class SessionState2 {

    public final PlugInManager host;
    /**
     * Read and written only under this object's monitor by the three accessors below.
     */
    public boolean inProgress = false;
    /**
     * Plain field with no locking, unlike inProgress.
     */
    public boolean loggedIn = false;
    public NavigationEvent pendingNavigation = null;
    /** Set by the host app to keep the close button off the login and apply interstitial screens. */
    public boolean closeButtonHidden = false;

    public SessionState2(PlugInManager host) {
        this.host = host;
    }

    public boolean isInProgress() {
        synchronized (this) {
            return inProgress;
        }
    }

    public void markInProgress() {
        synchronized (this) {
            inProgress = true;
        }
    }

    public void markIdle() {
        synchronized (this) {
            inProgress = false;
        }
    }

    public void setCloseButtonHidden(boolean hidden) {
        closeButtonHidden = hidden;
    }

    public boolean isCloseButtonHidden() {
        return closeButtonHidden;
    }

    public void clearPendingNavigation() {
        pendingNavigation = null;
    }

    public synchronized void setPendingNavigation(NavigationEvent navigation) {
        this.pendingNavigation = navigation;
    }

    /**
     * Reads and clears in one locked step, so a pending navigation goes to a single caller. Later
     * calls get null until a new one is set.
     */
    public synchronized NavigationEvent takePendingNavigation() {
        NavigationEvent navigation = pendingNavigation;
        pendingNavigation = null;
        return navigation;
    }

    public void clearLoginState() {
       LoginTutorialPrefs.showLoginTutorial();
    }

    public int getLoginCount() {
        // Defaults to 0 when no count has been stored.
        return PrefsStore.getPreferences().getInt("number.of.logins", 0);
    }

    public void incrementLoginCount() {
        // The count starts from 0, so the first login stores 1.
        int next = getLoginCount() + 1;
        PrefsStore.edit()
                .putInt("number.of.logins", next)
                .apply();
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isSessionActive() {
        return LoginTutorialPrefs.shouldShowTutorial();
    }

    public void setLoggedIn(boolean isLoggedIn) {
        loggedIn = isLoggedIn;
    }

    public void processLoginData(JsonObject data) {
        // Saved before account state is updated. A result without "pmdata" leaves the stored value
        // unchanged.
        savePmData(data);

        AccountManager accountManager = host.getStateMachine();
        accountManager.applyProfile(data);

        final JsonArray accountsJson = JsonTool.getJsonArray(data, "available_cards");
        AccountSession session = accountManager.getLoginState();
        session.loadAccountSummaries(accountsJson);
        session.updateAccountInfo(host, data);
    }

    public static void savePmData(JsonObject result) {
        final JsonObject pmData = JsonTool.getJsonObject(result, "pmdata");
        if (pmData != null) {
            final String pmDataStr = pmData.toString();
            PrefsStore.edit()
                    .putString("PmData", pmDataStr)
                    .commit();
        }
    }

    public static JsonObject loadPmData() {
        String pmDataString = PrefsStore.getPreferences().getString("PmData", null);
        // A missing or empty stored string returns null without parsing. Malformed JSON is logged
        // and also returns null.
        if (pmDataString != null && !pmDataString.equals("")) {
            try {
                Gson gson = new Gson();
                return GsonInstrumentation.fromJson(gson, pmDataString, JsonObject.class);
            } catch (JsonSyntaxException e) {
                SypiLog.e("sypi", "error parsing saved pmdata");
            }
        }
        return null;
    }
}
