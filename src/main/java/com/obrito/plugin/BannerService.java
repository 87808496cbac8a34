package com.obrito.plugin;

import android.text.TextUtils;

import com.dratara.sdk.utility.JsonTool;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obrito.plugin.model.SypiBanner;
import com.obrito.plugin.utility.SypiLog;

/**
 * The banners and the server messages that come with the config: "banners" (each with
 * banner_id, position_name, an optional variant, label, script_type, script_value,
 * supplemental_data), "banner_images" (object_id, image) and "messages" (text by transaction
 * code).
 */
public class BannerService {

    public final PlugInManager sypi;
    public JsonObject source = null;

    public BannerService(PlugInManager sypi) {
        this.sypi = sypi;
    }

    /** Starts empty; the tables are read from the config when first asked for. */
    public synchronized void init() {
        source = null;
    }

    /** Forgets the tables, so the next question reads the current config. */
    public synchronized void clear() {
        source = null;
    }

    public synchronized JsonObject tables() {
        if (source == null) {
            JsonObject document = sypi.getProfileFlow().document;
            if (document == null) {
                return new JsonObject();
            }
            source = document;
        }
        return source;
    }

    public boolean hasBanners() {
        return JsonTool.getJsonArray(tables(), "banners", new JsonArray()).size() > 0;
    }

    /** The server message for a transaction code, or "" when there is none. */
    public String getMessage(String txCode) {
        if (TextUtils.isEmpty(txCode)) {
            return "";
        }
        return JsonTool.getStringOrEmpty(JsonTool.getJsonObject(tables(), "messages"), txCode);
    }

    /**
     * The first banner at the position whose variant is the given one (any variant when null).
     * With fallbackToAny, a position with no banner of that variant gives its first banner.
     * Null when there is none.
     */
    public SypiBanner getBanner(String position, String variant, boolean fallbackToAny) {
        JsonObject tables = tables();
        JsonArray banners = JsonTool.getJsonArray(tables, "banners", new JsonArray());
        JsonArray images = JsonTool.getJsonArray(tables, "banner_images", new JsonArray());
        JsonObject fallback = null;
        for (JsonElement element : banners) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject banner = element.getAsJsonObject();
            if (!JsonTool.getStringOrEmpty(banner, "position_name").equals(position)) {
                continue;
            }
            if (variant == null || variant.equals(JsonTool.getStringOrEmpty(banner, "variant"))) {
                return build(banner, images);
            }
            if (fallback == null) {
                fallback = banner;
            }
        }
        return fallbackToAny && fallback != null ? build(fallback, images) : null;
    }

    public SypiBanner findBanner(String position, String variant, boolean fallbackToAny) {
        return getBanner(position, variant, fallbackToAny);
    }

    public SypiBanner findBanner(String position, String variant) {
        return getBanner(position, variant, false);
    }

    public SypiBanner a(String position, String variant, boolean fallbackToAny) {
        return getBanner(position, variant, fallbackToAny);
    }

    public SypiBanner build(JsonObject banner, JsonArray images) {
        try {
            return new SypiBanner(sypi, banner, images);
        } catch (Throwable t) {
            SypiLog.logStackTrace(t);
            return null;
        }
    }
}
