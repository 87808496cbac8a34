package com.obrito.plugin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dratara.sdk.utility.JsonTool;

import java.math.BigDecimal;

/**
 * The transaction a push notification is about, read from the notification's extra data:
 * "amount" (cents), "date" (MM/dd/yyyy), "title" and "location". Missing texts are empty; a missing
 * or non-numeric amount is null.
 */
public class TransactionArgs {
    public final BigDecimal amount;
    public final String date;
    public final String title;
    public final String location;

    public TransactionArgs(JsonObject json) {
        JsonObject source = json != null ? json : new JsonObject();
        amount = readAmount(source.get("amount"));
        date = JsonTool.getStringOrEmpty(source, "date");
        title = JsonTool.getStringOrEmpty(source, "title");
        location = JsonTool.getStringOrEmpty(source, "location");
    }

    private static BigDecimal readAmount(JsonElement element) {
        if (element == null || element.isJsonNull() || !element.isJsonPrimitive()) {
            return null;
        }
        try {
            return element.getAsBigDecimal();
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public String getLocation() {
        return location;
    }
}
