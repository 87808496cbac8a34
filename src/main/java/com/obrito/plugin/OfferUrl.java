package com.obrito.plugin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The config's "urls" section: named links such as "autopay" (the AutoPay terms PDF) and "apply".
 */
public class OfferUrl {
    public final JsonObject urls;

    public OfferUrl(JsonObject urls) {
        this.urls = urls != null ? urls : new JsonObject();
    }

    /**
     * The link stored under name, or null when the config has none.
     */
    public String getUrl(String name) {
        JsonElement element = urls.get(name);
        if (element == null || element.isJsonNull() || !element.isJsonPrimitive()) {
            return null;
        }
        return element.getAsString();
    }
}
