package com.obrito.plugin.feedback.networking.data;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the "survey_start" and "survey_submit_answer" calls: the server envelope's message
 * block, the survey session id and the question pages. Built by Gson; when parsing fails the
 * caller returns an empty instance with parsingError set instead.
 */
public class SurveyResponse {

    /**
     * The server envelope: {"code":"200","message":"...",...}. The code is a string.
     */
    public JsonObject message;

    @SerializedName("session_id")
    public String sessionId = "";

    public List<QuestionPage> questions = new ArrayList<>();

    /**
     * Set by the request helpers when the reply could not be parsed; null otherwise.
     */
    public transient String parsingError;

    public static class QuestionPage {
        public String id = "";
        public String type = "";
        public String display = "";
        public List<Choice> choices = new ArrayList<>();
        public Options options = new Options();
    }

    public static class Choice {
        public String id = "";
        public String display = "";
    }

    public static class Options {
        @SerializedName("column_labels")
        public List<String> columnLabels = new ArrayList<>();
    }

    /**
     * Success is a parsed reply whose envelope code lies in 200..300, as for every "mobile" reply.
     */
    public boolean isSuccess() {
        if (parsingError != null || message == null || !message.has("code")) {
            return false;
        }
        try {
            int code = Integer.parseInt(message.get("code").getAsString().trim());
            return code >= 200 && code <= 300;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The text to show the user: the envelope's message, or the parse error when there is none.
     */
    public String getMessage() {
        if (message != null && message.has("message") && !message.get("message").isJsonNull()) {
            return message.get("message").getAsString();
        }
        return parsingError != null ? parsingError : "";
    }
}
