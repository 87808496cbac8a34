/*
 * Loads the credit health report from the server and keeps three pieces of state under this
 * object's lock: the load state, the parsed report and the list of reasons. loadFromServer marks
 * the load as LOADING, runs the blocking request without holding the lock, parses the report and
 * the reasons, then publishes the result and dispatches the CREDIT_SCORE event so listeners can
 * re-read it. loadIfEnabled runs that load on a background thread, and only when the feature flag
 * for the current profile is on. Readers use the synchronized getters, or copy the report under
 * the lock, so they never see a half-updated state.
 */
package com.obrito.plugin.creditscore;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dratara.sdk.utility.JsonTool;
import com.obrito.plugin.ApiResponse;
import com.obrito.plugin.ApplyEventListener;
import com.obrito.plugin.FeatureFlag;
import com.obrito.plugin.OffersLoadState;
import com.obrito.plugin.PlugInManager;
import com.obrito.plugin.SypiRequest;

import java.util.ArrayList;
import java.util.List;

public class CreditScoreManager {

    public final PlugInManager context;
    /**
     * Moves from NOT_STARTED to LOADING to LOAD_SUCCEED or LOAD_FAILED during a load. clearReport
     * sets it to LOAD_SUCCEED and reset puts it back to NOT_STARTED.
     */
    public OffersLoadState loadState = OffersLoadState.NOT_STARTED;
    /**
     * Listeners read this through getReasons, which returns a copy. parseReasons replaces its
     * contents in one locked step.
     */
    public final List<CreditScoreData.ReasonItem> reasons = new ArrayList<>();
    public CreditScoreData report;

    public CreditScoreManager(PlugInManager context) {
        this.context = context;
    }

    /**
     * The request runs outside the lock, so callers of the synchronized getters are not blocked
     * for the length of the network call. Only the two short state changes are locked.
     */
    public final void loadFromServer() {
        synchronized (this) {
            loadState = OffersLoadState.LOADING;
            report = null;
        }

        final SypiRequest request = new SypiRequest("credit_health_get");
        request.setProfileIdRequired(true);
        final ApiResponse response = ApiResponse.fromRequest(request);
        final JsonObject credit_report = response.getRawJson();

        // A report is built only when the JSON body is present and the status is "200" or "300". A
        // "500" response, or a missing body, leaves localReport null, and the state ends as
        // LOAD_FAILED.
        final CreditScoreData localReport = (credit_report != null
                && ("200".equalsIgnoreCase(response.getStatusCode())
                || "300".equals(response.getStatusCode()))
            ) ? new CreditScoreData(credit_report) : null;

        // Reasons are parsed from the raw JSON even when no report was built. parseReasons briefly
        // sets LOAD_SUCCEED, and the block below then overwrites it with the final state.
        parseReasons(credit_report);

        synchronized (this) {
            report = localReport;
            loadState = localReport != null ? OffersLoadState.LOAD_SUCCEED : OffersLoadState.LOAD_FAILED;
        }
        context.dispatchEvent(ApplyEventListener.ApplyEvent.CREDIT_SCORE);
    }

    /**
     * Drops the report but reports the load as succeeded, so listeners see a finished load with no
     * score.
     */
    public synchronized void clearReport() {
        report = null;
        loadState = OffersLoadState.LOAD_SUCCEED;
        context.dispatchEvent(ApplyEventListener.ApplyEvent.CREDIT_SCORE);
    }

    /**
     * Holds the lock for the whole of loadFromServer, network call included, so other synchronized
     * readers wait until it returns. Listeners get CREDIT_SCORE twice: once from the load and once
     * here.
     */
    public synchronized void refresh() {
        loadFromServer();
        if (report != null) {
            report.setLoaded(true);
            loadState = OffersLoadState.LOAD_SUCCEED;
        }
        context.dispatchEvent(ApplyEventListener.ApplyEvent.CREDIT_SCORE);
    }

    public void loadIfEnabled() {
        if (this.isFeatureEnabled()) {
            context.runInBackground(this::loadFromServer);
        }
    }

    public CreditScoreProgressView.ProgressModel createProgressModel() {
        final CreditScoreData current;
        synchronized (this) {
            current = report;
        }
        return new CreditScoreProgressView.ProgressModel(current);
    }

    public synchronized List<CreditScoreData.ReasonItem> getReasons() {
        return new ArrayList<>(reasons);
    }

    public synchronized boolean hasReport() {
        // True only when a report exists and that report has a score; a missing report counts as
        // false.
        return report != null ? report.hasScore() : false;
    }

    public final boolean isFeatureEnabled() {
        return FeatureFlag.CreditScore.isEnabled(context.getProfileFlow());
    }

    public boolean isLoaded() {
        return OffersLoadState.LOAD_SUCCEED == getLoadState();
    }

    public synchronized void reset() {
        loadState = OffersLoadState.NOT_STARTED;
        report = null;
    }

    /**
     * Reads the "reasons" array inside the "score" object, or uses an empty array when either is
     * absent. Entries that are null or are not JSON objects are skipped. The new list is built
     * without the lock, and the shared list is swapped under it.
     */
    public void parseReasons(JsonObject credit_report) {
        final JsonArray reasonsJson = JsonTool.getJsonArray(
                JsonTool.getJsonObject(credit_report, "score"), "reasons", new JsonArray());
        final List<CreditScoreData.ReasonItem> newItems = new ArrayList<>();

        for (JsonElement entry : reasonsJson) {
            if (entry == null || !entry.isJsonObject()) {
                continue;
            }
            final JsonObject jsonReason = entry.getAsJsonObject();
            newItems.add(new CreditScoreData.ReasonItem(jsonReason));
        }

        synchronized (this) {
            this.loadState = OffersLoadState.LOAD_SUCCEED;
            this.reasons.clear();
            this.reasons.addAll(newItems);
        }
    }

    public synchronized OffersLoadState getLoadState() {
        return loadState;
    }
}
