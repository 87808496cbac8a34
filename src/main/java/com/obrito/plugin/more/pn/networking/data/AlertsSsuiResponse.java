package com.obrito.plugin.more.pn.networking.data;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of "get_alerts": the server envelope and the tree of UI components that the alert
 * settings screen is built from. When parsing fails, AlertsApi returns an empty instance with
 * parsingError set.
 */
public class AlertsSsuiResponse {

    public JsonObject message;

    @SerializedName("ui_components")
    public List<UiComponent> components = new ArrayList<>();

    public transient String parsingError;

    public boolean isSuccess() {
        if (parsingError != null || message == null || !message.has("code")) {
            return false;
        }
        try {
            int code = Integer.parseInt(message.get("code").getAsString().trim());
            return code >= 200 && code <= 300;
        } catch (Exception e) {
            return false;
        }
    }

    public String getMessage() {
        if (message != null && message.has("message") && !message.get("message").isJsonNull()) {
            return message.get("message").getAsString();
        }
        return parsingError != null ? parsingError : "";
    }

    public List<UiComponent> getComponents() {
        return components == null ? new ArrayList<>() : components;
    }
}
