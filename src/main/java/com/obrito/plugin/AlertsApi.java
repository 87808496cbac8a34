/*
 * Builds the two alert-preference calls. fetchAlerts turns a get_alerts request carrying the
 * profile's ssui into an ApiResponse and maps its raw JSON onto AlertsSsuiResponse.
 * buildSetAlertsRequest assembles a set_alerts request whose user_preferences object merges string
 * and numeric prefs, and returns it unsent for the caller to submit. Both enable FS auth and mark
 * the profile id pending before adding params.
 */
package com.obrito.plugin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.obrito.plugin.more.pn.networking.data.AlertsSsuiResponse;

import java.util.HashMap;
import java.util.Map;

public abstract class AlertsApi {
    public static AlertsSsuiResponse fetchAlerts(PlugInManager context) {
        SypiRequest req = context.newRequest("get_alerts");
        req.setIncludeFsAuth(true);
        req.markProfileIdPending();
        req.addParam("ssui", context.getProfileFlow().getSsui());
        ApiResponse response = ApiResponse.fromRequest(req);
        AlertsSsuiResponse alerts = new AlertsSsuiResponse();
        try {
            Gson gson = new Gson();
            JsonObject rawJson = response.getRawJson();
            // gson is always a Gson here, so parsing goes through GsonInstrumentation.fromJson.
            alerts = (AlertsSsuiResponse) (!(gson instanceof Gson) ? gson.fromJson(rawJson, AlertsSsuiResponse.class) : GsonInstrumentation.fromJson(gson, rawJson, AlertsSsuiResponse.class));
        } catch (Exception e) {
            // On any parse failure the empty AlertsSsuiResponse is returned with parsingError set,
            // so callers inspect that field instead of catching.
            alerts.parsingError = "Couldn't parse \"get_alerts_ssui\" response. Error: " + e.toString();
        }
        return alerts;
    }

    public static SypiRequest buildSetAlertsRequest(PlugInManager context, HashMap<String, ?> stringPrefs, HashMap<String, ?> intPrefs) {
        SypiRequest req = context.newRequest("set_alerts");
        req.setIncludeFsAuth(true);
        req.markProfileIdPending();
        JsonObject prefsJson = new JsonObject();
        for (Map.Entry<String, ?> entry : stringPrefs.entrySet()) {
            // Values are stringified, so a null value is sent as the text "null".
            prefsJson.addProperty(entry.getKey(), String.valueOf(entry.getValue()));
        }
        for (Map.Entry<String, ?> numberEntry : intPrefs.entrySet()) {
            // Null numeric prefs are skipped; a non-Number value fails the cast below with
            // ClassCastException.
            if (numberEntry.getValue() != null) {
                prefsJson.addProperty(numberEntry.getKey(), (Number) numberEntry.getValue());
            }
        }
        req.addParam("user_preferences", prefsJson);
        return req;
    }
}
