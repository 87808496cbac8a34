/*
 * Holds one store location read from a JSON object. Every field is read once in the constructor
 * and is final, and the getters only return them.
 */
package com.obrito.plugin.model;

import com.dratara.sdk.utility.JsonTool;
import com.google.gson.JsonObject;

/**
 * One store location of the "promotions" reply, keyed by its store_id.
 */
public class Store {
    public final long storeId;
    public final String name;
    public final String address;
    public final String city;
    public final String state;
    public final String zipCode;
    public final String phone;
    public final double latitude;
    public final double longitude;

    public Store(JsonObject json) {
        // With the 0 defaults, a missing id reads as 0 and missing coordinates as 0, 0, and the
        // getters cannot tell these apart from real zero values.
        storeId = JsonTool.getLong(json, "store_id", 0L);
        name = JsonTool.getStringOrEmpty(json, "name");
        address = JsonTool.getStringOrEmpty(json, "address");
        city = JsonTool.getStringOrEmpty(json, "city");
        state = JsonTool.getStringOrEmpty(json, "state");
        // The zip code is read from "zip_code", unlike UserProfile, which reads "zip".
        zipCode = JsonTool.getStringOrEmpty(json, "zip_code");
        phone = JsonTool.getStringOrEmpty(json, "phone");
        latitude = JsonTool.getDouble(json, "latitude", 0d);
        longitude = JsonTool.getDouble(json, "longitude", 0d);
    }

    public long getStoreId() {
        return storeId;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getPhone() {
        return phone;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
