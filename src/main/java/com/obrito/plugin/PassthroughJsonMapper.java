package com.obrito.plugin;

import com.google.gson.JsonObject;

/**
 * Returns the given json unchanged.
 */
public class PassthroughJsonMapper implements JsonMapper {
    /**
     * Returns the same object, not a copy, so edits change the caller's json.
     */
    @Override
    public JsonObject parse(JsonObject json) {
        return json;
    }
}
