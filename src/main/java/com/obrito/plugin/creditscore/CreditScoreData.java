package com.obrito.plugin.creditscore;

import com.dratara.sdk.utility.JsonTool;
import com.google.gson.JsonObject;

/**
 * The credit report of a `credit_health_get` reply: the score object ({value, min, max, date,
 * provider}) and the phone number of the credit bureau. Reasons are read separately into
 * {@link ReasonItem}s.
 */
public class CreditScoreData {

    public final Integer score;
    public final int minScore;
    public final int maxScore;
    public final String date;
    public final String provider;
    public final String phoneNumber;
    public boolean loaded;

    public CreditScoreData(JsonObject creditReport) {
        JsonObject scoreJson = JsonTool.getJsonObject(creditReport, "score", new JsonObject());
        score = JsonTool.getIntOrNull(scoreJson, "value");
        minScore = JsonTool.getInt(scoreJson, "min", 300);
        maxScore = JsonTool.getInt(scoreJson, "max", 850);
        date = JsonTool.getStringOrEmpty(scoreJson, "date");
        provider = JsonTool.getStringOrEmpty(scoreJson, "provider");
        phoneNumber = JsonTool.getStringOrEmpty(creditReport, "phone_number");
    }

    /**
     * An enrolled customer without a score yet gets a report without one.
     */
    public boolean hasScore() {
        return score != null;
    }

    public int getScore() {
        return score == null ? 0 : score;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * One factor that influences the score: what it is, how it affects the score ("high",
     * "medium", "low") and what to do about it.
     */
    public static class ReasonItem {
        public final String title;
        public final String description;
        public final String impact;

        public ReasonItem(JsonObject json) {
            title = JsonTool.getStringOrEmpty(json, "title");
            description = JsonTool.getStringOrEmpty(json, "description");
            impact = JsonTool.getStringOrEmpty(json, "impact");
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getImpact() {
            return impact;
        }
    }
}
