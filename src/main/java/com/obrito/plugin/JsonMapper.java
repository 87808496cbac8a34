package com.obrito.plugin;

import com.google.gson.JsonObject;

/**
 * Turns a reply's JSON into the form its reader expects.
 */
public interface JsonMapper {
    JsonObject parse(JsonObject json);
}
