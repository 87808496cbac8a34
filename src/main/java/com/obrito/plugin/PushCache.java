package com.obrito.plugin;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Locale;

/**
 * Controls a push cache. Supports storing JSON objects into SharedPreferences.
 *
 * The underlying cache for this is a single `SharedPreferences`, and the objects are serialized
 * into their string representations and pushed onto the single store.
 */
public class PushCache {

    public final SharedPreferences prefs;
    public final JsonParser jsonParser = new JsonParser();
    public final int cacheId;

    /**
     * There is one preferences file per cacheId. The application context keeps the cache from
     * holding a shorter-lived context.
     */
    public PushCache(Context context, int cacheId) {
        prefs = context.getApplicationContext()
                .getSharedPreferences("gpPushCacheController" + cacheId, Context.MODE_PRIVATE);
        this.cacheId = cacheId;
    }


    public void store(String key, JsonObject jsonObject, int tokenId, Long expires) {
        final String cacheKey = cacheKey(key, tokenId);
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putString(cacheKey, jsonObject.toString());
        // A null expires leaves any earlier expiry for the same key and token in place.
        if (expires != null) {
            edit.putLong(expiryKey(key, tokenId), expires);
        }
        edit.commit();
    }

    public String expiryKey(String key, int tokenId) {
        // Locale.US keeps %d in ASCII digits. For example, ("offers", 7) gives "offers_7_expires".
        return String.format(Locale.US, "%s_%d_expires", key, tokenId);
    }

    public String cacheKey(String key, int tokenId) {
        return String.format(Locale.US, "%s_%d", key, tokenId);
    }
}
