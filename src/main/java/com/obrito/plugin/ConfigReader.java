/*
 * Reads values out of a JSON configuration tree by a path of keys, mostly through JsonTool. Many
 * public getters are aliases that forward to a few core readers: getValue for text, getIntAt for
 * integers, getBooleanOr for top-level flags, and the two string-list readers. Missing values fall
 * back to "" for text, -1 for integers and the caller's default for flags and lengths, while
 * getStringList throws instead.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.dratara.sdk.utility.JsonTool;
import com.obrito.plugin.widget.edittext.SyfEditText;

import java.util.ArrayList;
import java.util.List;

public class ConfigReader {

    public final JsonObject json;
    public final StyleService config;

    public ConfigReader(JsonObject json, StyleService config) {
        this.json = json;
        this.config = config;
    }

    /**
     * A missing path, a non-array element or a JSON null entry throws IllegalStateException;
     * getOptionalStringList is the lenient form.
     */
    public List getStringList(String... components) {
        List list = new ArrayList();
        JsonElement element = findElement(components);

        if (element == null || !element.isJsonArray()) {
            throw new IllegalStateException("element is not a json array");
        }

        JsonArray array = element.getAsJsonArray();
        final int length = array.size();

        for (int i = 0; i < length; ++i) {
            element = array.get(i);

            if (element == null || element.isJsonNull()) {
                throw new IllegalStateException("values can't be null");
            }

            list.add(element.getAsString());
        }

        return list;
    }

    public List getOptionalStringList(String... components) {
        List list = new ArrayList();
        JsonElement element = findElement(components);

        // A missing or non-array element yields an empty list, and null entries are skipped rather
        // than failing.
        if (element == null || !element.isJsonArray()) {
            return list;
        }

        JsonArray array = element.getAsJsonArray();
        final int length = array.size();

        for (int i = 0; i < length; ++i) {
            element = array.get(i);

            if (element == null || element.isJsonNull()) {
                continue;
            }

            list.add(element.getAsString());
        }

        return list;
    }

    public JsonElement findElement(String... components) {
        return JsonTool.findJsonElement(json, components);
    }

    public String getStringAt(String... components) {
        final JsonElement element = findElement(components);
        if (element != null) {
            // Unlike getValue this does not check for a primitive, so only a missing path maps to
            // "".
            return element.getAsString();
        } else {
            return "";
        }
    }

    public int getIntAt(String... components) {
        JsonObject finger = json;
        Integer value = null;

        // Walks each key but the last as a nested object, then reads the last as an int, e.g.
        // ("a", "b") reads a.b; with no keys the loop never runs.
        for (int i = 0; i < components.length; ++i) {
            String key = components[i];
            if (i == components.length - 1) {
                // return the value (leaf)
                value = JsonTool.getIntOrNull(finger, key);
            } else {
                // traverse the children
                finger = JsonTool.getJsonObject(finger, key);
            }
        }

        // -1 whenever the leaf lookup yields null, including an empty key list.
        return (value != null) ? value : -1;
    }

    public boolean getBooleanOr(String key, boolean defaultValue) {
        // Looks only at a top-level key; nested paths are not read here.
        return JsonTool.getBoolean(json, key, defaultValue);
    }

    public Integer getMaxCharacters(String key, Integer defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }

        // With {"validation":{"zip":{"maxCharacters":5}}} and key "zip" this gives 5; a string "5"
        // there is not a number primitive, so the default is returned.
        JsonElement element = findElement("validation", key, "maxCharacters");
        if (element != null && element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (!primitive.isNumber()) {
                return defaultValue;
            }

            return primitive.getAsInt();
        }

        return defaultValue;
    }

    /**
     * Fetches a link from the constants
     *
     * @param name to the link
     * @return the link, otherwise empty string
     */
    public String getLink(String name) {
        return getStringAt("constants", "link", name);
    }

    /**
     * Fetches a string value or a default if none exists
     *
     * @param key for the value
     * @param defaultValue to return if key does not exist
     * @return string value or defaultValue
     */
    public String getStringOr(String key, String defaultValue) {
        return JsonTool.getString(json, key, defaultValue);
    }

    public void applyMaxLength(String key, SyfEditText field) {
        // A null default means the field keeps its current length limit when no rule is
        // configured.
        final Integer maxLength = getMaxCharacters(key, null);
        if (maxLength != null) {
            field.setInputLength(maxLength);
        }
    }

    // State sets for an enabled and a disabled element
    /**
     * A flag or setting by its key (the config model merges features and settings into the root).
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return getBooleanOr(key, defaultValue);
    }

    public boolean isEnabled(String key, boolean defaultValue) {
        return getBooleanOr(key, defaultValue);
    }

    public boolean a(String key, boolean defaultValue) {
        return getBooleanOr(key, defaultValue);
    }

    public boolean getFlag(String key, boolean defaultValue) {
        return getBooleanOr(key, defaultValue);
    }

    /**
     * The text at the path, or "" when it is missing or not a plain value.
     */
    public String getValue(String... components) {
        final JsonElement element = findElement(components);
        // Objects, arrays and JSON null all give "" instead of failing.
        return (element != null && element.isJsonPrimitive()) ? element.getAsString() : "";
    }

    public String getString(String... components) {
        return getValue(components);
    }

    public String findString(String... components) {
        return getValue(components);
    }

    public String lookup(String... components) {
        return getValue(components);
    }

    public String stringRule(String... components) {
        return getValue(components);
    }

    public String getSectionValue(String... components) {
        return getValue(components);
    }

    public int getInt(String... components) {
        return getIntAt(components);
    }

    public int findInt(String... components) {
        return getIntAt(components);
    }

    public int intRule(String... components) {
        return getIntAt(components);
    }

    public String getPattern(String... components) {
        return getValue(components);
    }

    /**
     * Unlike the (String, Integer) overload, this reads the given path through getIntAt without
     * the validation prefix; a single key lands here because the other overload needs two
     * arguments.
     */
    public int getMaxCharacters(String... components) {
        return getIntAt(components);
    }

    /** validation.<key>.maxCharacters, or defaultValue. */
    public int getMaxLength(String key, int defaultValue) {
        // The int default is boxed, so this calls the (String, Integer) overload, not the path
        // overload; the default is never null, so the result unboxes without failing.
        return getMaxCharacters(key, defaultValue);
    }

    public List getList(String... components) {
        return getOptionalStringList(components);
    }

    /**
     * A link by name: urls.<name>, then constants.link.<name>, then a setting of that name.
     */
    public String getUrl(String name) {
        // An empty string at any step counts as missing, so urls.<name> set to "" falls through to
        // the next source.
        String url = getValue("urls", name);
        if (TextUtils.isEmpty(url)) {
            url = getValue("constants", "link", name);
        }
        return TextUtils.isEmpty(url) ? getValue(name) : url;
    }

    /**
     * A negative attribute id matches the state being absent, so the second row matches a disabled
     * element.
     */
    public static final int[][] stateColors = {
            new int[] { android.R.attr.state_enabled}, // enabled
            new int[] {-android.R.attr.state_enabled} // disabled
    };
}
