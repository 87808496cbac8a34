/*
 * Serializable option read from a JSON object. A missing description or id becomes empty through
 * getStringOrEmpty, and a missing value defaults to 0; only value is mutable.
 */
package com.obrito.plugin;

import com.google.gson.JsonObject;
import com.dratara.sdk.utility.JsonTool;

import java.io.Serializable;

public class DropdownOption
    implements Serializable {

    public final String description;
    public final String id;
    public int value;

    public DropdownOption(JsonObject json) {
        description = JsonTool.getStringOrEmpty(json, "description");
        id = JsonTool.getStringOrEmpty(json, "id");
        value = JsonTool.getInt(json, "value", 0);
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public int getValue() {
        return value;
    }
}
