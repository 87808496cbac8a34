/*
 * Holds one offer read from a JSON object: its id, display texts, links, images, end date, a
 * free-form supplemental map, and the product codes and departments it is limited to. Every field
 * is read once in the constructor and is final. isAvailable is the one method with logic; it
 * matches the offer against an optional product code and department.
 */
package com.obrito.plugin.model;

import com.dratara.sdk.utility.JsonTool;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One offer (promotion) of the "promotions" reply.
 */
public class Offer {
    public final long grpid;
    public final String title;
    public final String code;
    public final String externalUrl;
    public final String endDate;
    public final String imageUrl;
    public final String carouselImageUrl;
    public final String carouselLabel;
    public final String shortDescription;
    public final String longDescription;
    public final Map<String, Object> supplementalData;
    /** Product codes the offer is limited to; empty for any product. */
    public final List<String> upcs;
    /** Departments the offer is limited to; empty for any department. */
    public final List<String> departments;

    public Offer(JsonObject json) {
        // A missing id falls back to the given default of 0.
        grpid = JsonTool.getLong(json, "grpid", 0L);
        title = JsonTool.getStringOrEmpty(json, "title");
        code = JsonTool.getStringOrEmpty(json, "code");
        externalUrl = JsonTool.getStringOrEmpty(json, "external_url");
        endDate = JsonTool.getStringOrEmpty(json, "end_date");
        imageUrl = JsonTool.getStringOrEmpty(json, "image_url");
        carouselImageUrl = JsonTool.getStringOrEmpty(json, "carousel_image_url");
        carouselLabel = JsonTool.getStringOrEmpty(json, "carousel_label");
        shortDescription = JsonTool.getStringOrEmpty(json, "short_description");
        longDescription = JsonTool.getStringOrEmpty(json, "long_description");
        Map<String, Object> supplemental = JsonTool.getDictionary(json, "supplemental_data");
        // A null from getDictionary becomes the shared immutable empty map, so getSupplementalData
        // never returns null. In that case, writes to the map are rejected.
        supplementalData = supplemental != null ? supplemental : Collections.emptyMap();
        upcs = strings(json, "upcs");
        departments = strings(json, "departments");
    }

    /**
     * Collects a JSON array's primitive items as text, and a null array gives an empty list.
     * Nested objects, arrays and JSON nulls are skipped, while numbers and booleans become their
     * string form.
     */
    private static List<String> strings(JsonObject json, String key) {
        List<String> values = new ArrayList<>();
        JsonArray array = JsonTool.getJsonArray(json, key);
        if (array != null) {
            for (JsonElement item : array) {
                if (item.isJsonPrimitive()) {
                    values.add(item.getAsString());
                }
            }
        }
        return values;
    }

    /**
     * True when the offer applies to the product and department: a null argument, or an offer not
     * limited that way, matches.
     */
    public boolean isAvailable(String upc, String department) {
        // Both checks must pass. With upcs ["123"] and no departments, isAvailable("123",
        // "bakery") and isAvailable(null, null) are true, while isAvailable("456", null) is false.
        // Matching is exact, case-sensitive String equality.
        boolean upcMatches = upc == null || upcs.isEmpty() || upcs.contains(upc);
        boolean departmentMatches = department == null || departments.isEmpty()
                || departments.contains(department);
        return upcMatches && departmentMatches;
    }

    public long getGrpid() {
        return grpid;
    }

    public String getTitle() {
        return title;
    }

    public String getCode() {
        return code;
    }

    public String getExternalUrl() {
        return externalUrl;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCarouselImageUrl() {
        return carouselImageUrl;
    }

    public String getCarouselLabel() {
        return carouselLabel;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public Map<String, Object> getSupplementalData() {
        return supplementalData;
    }
}
