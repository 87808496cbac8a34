package com.obrito.plugin;

import android.text.TextUtils;

import com.dratara.sdk.utility.JsonTool;
import com.google.gson.JsonObject;

/**
 * The "settings" section of the plug-in's config document: feature switches and values such as
 * "persistentLogin" or "lookupUserIdRegion". A missing section or key gives the caller's default.
 */
public class ProfileSettings {

    public final JsonObject json;

    public ProfileSettings(JsonObject json) {
        this.json = json;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return JsonTool.getBoolean(json, key, defaultValue);
    }

    public boolean getFlag(String key, boolean defaultValue) {
        return getBoolean(key, defaultValue);
    }

    /**
     * The setting as text, or "" when it is missing.
     */
    public String getValue(String key) {
        return JsonTool.getStringOrEmpty(json, key);
    }

    /**
     * A URL setting, or "" when it is missing or blank.
     */
    public String getUrl(String key) {
        String url = getValue(key);
        return TextUtils.isEmpty(url) ? "" : url.trim();
    }
}
