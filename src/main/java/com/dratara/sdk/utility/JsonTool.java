/*
 * Static helpers for pulling typed values out of Gson JsonObject trees and for converting between
 * JSON text, JsonElement trees and Map objects. Most getters follow one pattern: a null source,
 * empty field name, absent key or wrong element kind yields the caller's default, and the
 * OrNull/OrZero variants only fix that default. Primitive getters go through getJsonPrimitive and
 * object getters through getJsonObject. The text and Map converters build a fresh Gson per call
 * and mostly log failures through SypiLog and fall back instead of throwing. The only shared state
 * is three immutable Type tokens; getJsonObjectFromString is the one method that writes into its
 * source object.
 */
package com.dratara.sdk.utility;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.obrito.plugin.utility.SypiLog;

import java.io.StringReader;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class JsonTool {

    /**
     * Type tokens keep generic parameters at runtime so Gson can produce a Map<String, Object>
     * rather than a raw tree; JSON numbers under Object slots come back as Double with Gson's
     * default number policy.
     */
    public static final Type MAP_TYPE_TOKEN = new TypeToken<Map<String, Object>>() {}.getType();
    public static final Type LIST_TYPE_TOKEN = new TypeToken<List<Object>>() {}.getType();
    public static final Type STRING_MAP_TYPE_TOKEN = new TypeToken<Map<String, String>>() {}.getType();

    /**
     * A new formatter per call avoids sharing a SimpleDateFormat, whose parse state is not
     * thread-safe; the pattern expects a literal T and a numeric zone offset after the seconds.
     */
    public static SimpleDateFormat buildIso860Formatter() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
    }

    /**
     * Both numeric and string primitives are parsed as text, so "123" gives 123, while "abc" or a
     * boolean throws NumberFormatException and falls back to defaultVal.
     */
    public static BigInteger getBigInteger(JsonObject src, String field, BigInteger defaultVal) {
        JsonPrimitive value = getJsonPrimitive(src, field, null);
        if (value == null) {
            return defaultVal;
        }
        BigInteger result;
        try {
            result = value.getAsBigInteger();
        } catch (NumberFormatException e) {
            result = defaultVal;
        }
        return result;
    }

    public static BigInteger getBigIntegerOrNull(JsonObject src, String field) {
        return getBigInteger(src, field, null);
    }

    /**
     * Text is checked before isBoolean so string flags work case-insensitively: "Yes" gives TRUE,
     * "NO" gives FALSE, and a number such as 1 reads as "1" and returns defaultVal.
     */
    public static Boolean getBoolean(JsonObject src, String field, Boolean defaultVal) {
        if (src == null || TextUtils.isEmpty(field) || !src.has(field)) {
            return defaultVal;
        }
        JsonElement element = src.get(field);
        if (element.isJsonNull() || !element.isJsonPrimitive()) {
            return defaultVal;
        }
        JsonPrimitive value = element.getAsJsonPrimitive();
        String strVal = value.getAsString();
        if ("true".equalsIgnoreCase(strVal) || "yes".equalsIgnoreCase(strVal)) {
            return Boolean.TRUE;
        }
        if ("false".equalsIgnoreCase(strVal) || "no".equalsIgnoreCase(strVal)) {
            return Boolean.FALSE;
        }
        if (value.isBoolean()) {
            return value.getAsBoolean();
        }
        return defaultVal;
    }

    /**
     * Unlike getBoolean, a String value counts as true only for "true" in any case, so "yes" gives
     * false; a key mapped to null or a non-String, non-Boolean value returns defaultVal.
     */
    public static Boolean getBooleanFromMap(Map<String, Object> map, String key, Boolean defaultVal) {
        if (map == null || !map.containsKey(key)) {
            return defaultVal;
        }
        try {
            Object obj = map.get(key);
            if (obj instanceof String) {
                return "true".equalsIgnoreCase((String) map.get(key));
            }
            if (obj instanceof Boolean) {
                return (Boolean) obj;
            }
        } catch (Throwable t) {
            return defaultVal;
        }
        return defaultVal;
    }

    public static Boolean getBooleanOrNull(JsonObject src, String field) {
        return getBoolean(src, field, null);
    }

    public static Map<String, Object> getDictionary(JsonObject src, String field) {
        return getDictionary(src, field, null);
    }

    /**
     * The default applies only when the field is not an object; if Gson conversion fails,
     * jsonObjectToMap yields null, not defaultVal.
     */
    public static Map<String, Object> getDictionary(JsonObject src, String field, Map<String, Object> defaultVal) {
        JsonObject json = getJsonObject(src, field);
        return json != null ? jsonObjectToMap(json) : defaultVal;
    }

    /**
     * Only numeric primitives qualify, so a quoted "1.5" returns defaultVal; getStringAsDouble
     * handles that case.
     */
    public static Double getDouble(JsonObject src, String field, Double defaultVal) {
        JsonPrimitive value = getJsonPrimitive(src, field);
        return value != null && value.isNumber() ? value.getAsDouble() : defaultVal;
    }

    public static Double getDoubleOrNull(JsonObject src, String field) {
        return getDouble(src, field, null);
    }

    public static Double getDoubleOrZero(JsonObject src, String field) {
        return getDouble(src, field, 0D);
    }

    /**
     * Accepts a scalar or an array: "a" and ["a","b"] both give "a", [] or [{}] give defaultVal,
     * and 5 gives "5". An empty string is returned as is, unlike getFirstStringFromArray.
     */
    public static String getFirstFromStringOrArray(JsonObject src, String field, String defaultVal) {
        if (src == null || TextUtils.isEmpty(field) || !src.has(field)) {
            return defaultVal;
        }
        JsonElement element = src.get(field);
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            if (array.size() < 1) {
                return defaultVal;
            }
            element = array.get(0);
            if (!element.isJsonPrimitive()) {
                return defaultVal;
            }
            return element.getAsString();
        }
        return !element.isJsonPrimitive() ? defaultVal : element.getAsString();
    }

    /**
     * Only arrays are read, so a plain "a" returns defaultVal, and an empty first string is
     * treated as missing.
     */
    public static String getFirstStringFromArray(JsonObject src, String field, String defaultVal) {
        JsonArray jsonArray = getJsonArray(src, field);
        if (jsonArray == null || jsonArray.size() < 1) {
            return defaultVal;
        }
        JsonElement element = jsonArray.get(0);
        if (!element.isJsonPrimitive()) {
            return defaultVal;
        }
        String address = element.getAsString();
        return TextUtils.isEmpty(address) ? defaultVal : address;
    }

    public static Float getFloat(JsonObject src, String field, Float defaultVal) {
        JsonPrimitive value = getJsonPrimitive(src, field, null);
        return value != null && value.isNumber() ? value.getAsFloat() : defaultVal;
    }

    public static Float getFloatOrNull(JsonObject src, String field) {
        return getFloat(src, field, null);
    }

    public static Float getFloatOrZero(JsonObject src, String field) {
        return getFloat(src, field, 0F);
    }

    /**
     * Any failure, including a ParseException from text that does not match the pattern, is logged
     * and replaced by defaultVal.
     */
    public static Date getISO861Date(JsonObject src, String field, Date defaultVal) {
        JsonPrimitive jsonPrimitive = getJsonPrimitive(src, field);
        if (jsonPrimitive == null) {
            return defaultVal;
        }
        try {
            SimpleDateFormat formatter = buildIso860Formatter();
            return formatter.parse(jsonPrimitive.getAsString());
        } catch (Throwable e) {
            SypiLog.logStackTrace(e);
            return defaultVal;
        }
    }

    /**
     * Non-numeric primitives such as "7" return defaultVal; numeric values are narrowed by Gson's
     * getAsInt.
     */
    public static Integer getInt(JsonObject src, String field, Integer defaultVal) {
        JsonPrimitive primitive = getJsonPrimitive(src, field);
        return primitive != null && primitive.isNumber() ? Integer.valueOf(primitive.getAsInt()) : defaultVal;
    }

    public static Integer getIntOrNull(JsonObject src, String field) {
        return getInt(src, field, null);
    }

    public static Integer getIntOrZero(JsonObject src, String field) {
        return getInt(src, field, 0);
    }

    /**
     * When the field holds a JSON-encoded string, the string is parsed and written back into src,
     * so later reads see the object. A field that is already an object returns defaultVal.
     */
    public static JsonObject getJsonObjectFromString(JsonObject src, String field, JsonObject defaultVal) {
        JsonElement element = src.get(field);
        // A missing field, text that is not an object such as "[1]", or a syntax error all throw
        // inside this block and end in defaultVal; src is changed only after parsing succeeds.
        try {
            if (element.isJsonPrimitive()) {
                String stringObject = element.getAsString();
                StringReader reader = new StringReader(stringObject);
                JsonReader jsonReader = new JsonReader(reader);
                // Lenient mode accepts looser syntax such as unquoted names or single quotes.
                jsonReader.setLenient(true);
                JsonElement jsonElement = JsonParser.parseReader(jsonReader);
                src.add(field, jsonElement.getAsJsonObject());
                // The value was just stored as an object, so this lookup returns that object.
                return getJsonObject(src, field, defaultVal);
            }
        } catch (Exception e) {
            SypiLog.e("", "getJsonObjectFromString parsing error: " + e);
        }
        return defaultVal;
    }

    /**
     * JsonNull and non-array values both give defaultVal.
     */
    public static JsonArray getJsonArray(JsonObject src, String field, JsonArray defaultVal) {
        if (src == null || TextUtils.isEmpty(field) || !src.has(field)) {
            return defaultVal;
        }
        JsonElement element = src.get(field);
        return !element.isJsonArray() ? defaultVal : element.getAsJsonArray();
    }

    public static JsonArray getJsonArray(JsonObject src, String field) {
        return getJsonArray(src, field, null);
    }

    public static JsonElement getJsonElement(JsonObject src, String field) {
        return getJsonElement(src, field, null);
    }

    /**
     * Returns the raw element, including JsonNull, without any type check.
     */
    public static JsonElement getJsonElement(JsonObject src, String field, JsonElement defaultVal) {
        if (src == null || TextUtils.isEmpty(field) || !src.has(field)) {
            return defaultVal;
        }
        return src.get(field);
    }

    public static JsonObject getJsonObject(JsonObject src, String field) {
        return getJsonObject(src, field, null);
    }

    public static JsonObject getJsonObject(JsonObject src, String field, JsonObject defaultVal) {
        if (src == null || TextUtils.isEmpty(field) || !src.has(field)) {
            return defaultVal;
        }
        JsonElement element = src.get(field);
        if (element.isJsonNull()) {
            return defaultVal;
        }
        return !element.isJsonObject() ? defaultVal : element.getAsJsonObject();
    }

    // Walks nested objects along the given keys; null if any step is missing, null or not an object.
    public static JsonElement findJsonElement(JsonObject src, String... path) {
        if (src == null) {
            throw new IllegalArgumentException("Src can not be null");
        }
        // An empty path returns null. For {"a":{"b":1}}, the path ("a","b") descends into the
        // object at "a", then returns the primitive 1.
        for (int i = 0, len = path.length; i < len; i++) {
            String field = path[i];
            if (TextUtils.isEmpty(field)) {
                throw new IllegalArgumentException("Strings can not be empty");
            }
            if (!src.has(field)) {
                break;
            }
            JsonElement element = src.get(field);
            if (element.isJsonNull()) {
                break;
            }
            // The last key's value is returned whatever its kind, as long as it is not JsonNull.
            if (i + 1 >= len) {
                return element;
            }
            // A non-object before the last key, such as "a":5 with path ("a","b"), cannot be
            // descended into.
            if (!element.isJsonObject()) {
                break;
            }
            src = element.getAsJsonObject();
        }
        return null;
    }

    public static JsonPrimitive getJsonPrimitive(JsonObject src, String field) {
        return getJsonPrimitive(src, field, null);
    }

    /**
     * JsonNull is not a primitive, so an explicit null yields defaultVal.
     */
    public static JsonPrimitive getJsonPrimitive(JsonObject src, String field, JsonPrimitive defaultVal) {
        if (src == null || TextUtils.isEmpty(field) || !src.has(field)) {
            return defaultVal;
        }
        JsonElement element = src.get(field);
        return !element.isJsonPrimitive() ? defaultVal : element.getAsJsonPrimitive();
    }

    /**
     * As with getInt, a string such as "12" is not treated as a number.
     */
    public static Long getLong(JsonObject src, String field, Long defaultVal) {
        JsonPrimitive value = getJsonPrimitive(src, field);
        return value != null && value.isNumber() ? value.getAsLong() : defaultVal;
    }

    public static Long getLongOrNull(JsonObject src, String field) {
        return getLong(src, field, null);
    }

    public static Long getLongOrZero(JsonObject src, String field) {
        return getLong(src, field, 0L);
    }

    public static Number getNumber(JsonObject src, String field, Number defaultVal) {
        JsonPrimitive value = getJsonPrimitive(src, field);
        return value != null && value.isNumber() ? value.getAsNumber() : defaultVal;
    }

    public static Number getNumberOrNull(JsonObject src, String field) {
        return getNumber(src, field, null);
    }

    /**
     * An empty string counts as missing, so getStringOrEmpty gives "" both for an absent field and
     * for "". Numbers and booleans come back as text: 5 gives "5".
     */
    public static String getString(JsonObject src, String field, String defaultVal) {
        JsonPrimitive value = getJsonPrimitive(src, field, null);
        if (value == null) {
            return defaultVal;
        }
        String result = value.getAsString();
        if (result.isEmpty()) {
            return defaultVal;
        }
        return result;
    }

    public static String getStringOrEmpty(JsonObject src, String field) {
        return getString(src, field, "");
    }

    public static String getStringOrNull(JsonObject src, String field) {
        return getString(src, field, null);
    }

    /**
     * Accepts both quoted and bare numbers: "2.5" gives 2.5 and 3 gives 3.0; unparsable text such
     * as "abc" is logged and gives defaultVal.
     */
    public static Double getStringAsDouble(JsonObject src, String field, Double defaultVal) {
        JsonPrimitive value = getJsonPrimitive(src, field);
        if (value == null) {
            return defaultVal;
        }
        try {
            String strVal = value.getAsString();
            if (TextUtils.isEmpty(strVal)) {
                return defaultVal;
            }
            return Double.parseDouble(strVal);
        } catch (Throwable t) {
            SypiLog.logStackTrace(t);
        }
        return defaultVal;
    }

    /**
     * A non-String value fails the cast and gives defaultVal, but a key mapped to null returns
     * null rather than the default.
     */
    public static String getStringFromMap(Map<String, Object> map, String key, String defaultVal) {
        if (map == null || !map.containsKey(key)) {
            return defaultVal;
        }
        try {
            return (String) map.get(key);
        } catch (Throwable t) {
            return defaultVal;
        }
    }

    /**
     * Any conversion failure is swallowed and yields null without logging.
     */
    public static Map<String, Object> jsonObjectToMap(JsonObject json) {
        Map<String, Object> map = null;
        try {
            map = GsonInstrumentation.fromJson(new Gson(), json, MAP_TYPE_TOKEN);
        } catch (Throwable ignored) {
        }
        return map;
    }

    /**
     * The first character chooses the target type with no trimming: "{" gives an object, "[" an
     * array, and other text a primitive. Empty or malformed input gives an empty object, so
     * callers cannot tell it from "{}".
     */
    public static JsonElement stringToElement(String jsonText) {
        try {
            if (TextUtils.isEmpty(jsonText)) {
                return new JsonObject();
            }
            if (jsonText.startsWith("{")) {
                return GsonInstrumentation.fromJson(new Gson(), jsonText, JsonObject.class);
            }
            if (jsonText.startsWith("[")) {
                return GsonInstrumentation.fromJson(new Gson(), jsonText, JsonArray.class);
            }
            return GsonInstrumentation.fromJson(new Gson(), jsonText, JsonPrimitive.class);
        } catch (JsonSyntaxException e) {
            SypiLog.logStackTrace(e);
            return new JsonObject();
        }
    }

    /**
     * Returns null on a syntax error instead of an empty object, unlike stringToElement.
     */
    public static JsonObject stringToJsonObject(String jsonText) {
        try {
            return GsonInstrumentation.fromJson(new Gson(), jsonText, JsonObject.class);
        } catch (JsonSyntaxException e) {
            SypiLog.logStackTrace(e);
            return null;
        }
    }

    /**
     * Every failure is logged and yields null.
     */
    public static Map<String, Object> stringToMap(String jsonText) {
        Map<String, Object> map = null;
        try {
            map = GsonInstrumentation.fromJson(new Gson(), jsonText, MAP_TYPE_TOKEN);
        } catch (Throwable t) {
            SypiLog.logStackTrace(t);
        }
        return map;
    }

    public static JsonElement dictionaryToJsonElement(Map<String, Object> map) {
        return dictionaryToJsonElement(map, new JsonObject());
    }

    /**
     * A null map or a serialization failure gives defaultVal; the one-argument overload passes a
     * new empty JsonObject.
     */
    public static JsonElement dictionaryToJsonElement(Map<String, Object> map, JsonElement defaultVal) {
        if (map == null) {
            return defaultVal;
        }
        try {
            Gson gson = new Gson();
            return gson.toJsonTree(map, MAP_TYPE_TOKEN);
        } catch (Throwable t) {
            SypiLog.logStackTrace(t);
        }
        return defaultVal;
    }

    /**
     * The Map<String, String> token serializes every value as a string; a non-object result falls
     * back to defaultVal.
     */
    public static JsonObject dictionaryToJsonObject(Map<String, String> map, JsonObject defaultVal) {
        if (map == null) {
            return defaultVal;
        }
        try {
            Gson gson = new Gson();
            JsonElement obj = gson.toJsonTree(map, STRING_MAP_TYPE_TOKEN);
            if (!obj.isJsonObject()) {
                return defaultVal;
            }
            return obj.getAsJsonObject();
        } catch (Throwable t) {
            SypiLog.logStackTrace(t);
        }
        return defaultVal;
    }

    public static JsonObject elementToJsonObject(JsonElement element) {
        return elementToJsonObject(element, new JsonObject());
    }

    /**
     * Only nested objects are copied recursively. Arrays and primitives are added as the same
     * instances, so changing an array in the copy also changes src. A null or empty source gives a
     * new empty object.
     */
    public static JsonObject copyJsonObject(JsonObject src) {
        JsonObject copy = new JsonObject();
        if (src == null) {
            return copy;
        }
        if (src.entrySet() == null || src.entrySet().isEmpty()) {
            return copy;
        }
        Iterator<Map.Entry<String, JsonElement>> iterator = src.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, JsonElement> item = iterator.next();
            JsonElement element = item.getValue();
            if (element.isJsonObject()) {
                copy.add(item.getKey(), copyJsonObject(element.getAsJsonObject()));
            } else {
                copy.add(item.getKey(), element);
            }
        }
        return copy;
    }

    /**
     * The element is returned as the same instance, not copied; null or any non-object gives
     * defaultVal.
     */
    public static JsonObject elementToJsonObject(JsonElement element, JsonObject defaultVal) {
        if (element == null || !element.isJsonObject()) {
            return defaultVal;
        }
        return element.getAsJsonObject();
    }
}
