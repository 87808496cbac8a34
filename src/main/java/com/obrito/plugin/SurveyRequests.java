/*
 * Builds authenticated survey requests for starting a survey, submitting a choice, or submitting a
 * choice plus free text. It sends them through ApiResponse.fromRequest and parses the reply into
 * SurveyResponse. Each method sets auth, fingerprint and common fields, then adds metadata (client
 * id and card name) and the survey id from FeedbackUtils. The two submit methods also send
 * session_id, optional advance and close flags, and a responses array. Parse failures are caught
 * and reported in parsingError instead of being thrown.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obrito.plugin.feedback.networking.data.SurveyResponse;

public abstract class SurveyRequests {

    public static SurveyResponse startSurvey(final PlugInManager session) {

        SypiRequest surveyReq = session.newRequest("survey_start");
        surveyReq.setAuthRequired(true);
        surveyReq.addFingerprint();
        surveyReq.addCommonFields();

        String clientId = session.getSessionManager().getClientId();
        String cardName = "";
        // Without an account snapshot the card name stays an empty string.
        if (session.getIdleTimer().getAccountSnapshot() != null) {
            cardName = session.getSessionManager().getCardName(session.getIdleTimer().getAccountSnapshot().getAccountType());
        }


        JsonObject metadata = new JsonObject();
        metadata.addProperty("client_id", clientId);
        metadata.addProperty("card_name", cardName);
        surveyReq.addParam("metadata", metadata);
        surveyReq.addParam("survey_id", FeedbackUtils.getSurveyId(session));

        ApiResponse response = ApiResponse.fromRequest(surveyReq);

        // Created before parsing so that a parse exception still returns an object carrying the
        // message. Gson returns null for null input, so the result can be null.
        SurveyResponse ret = new SurveyResponse();
        try {
            ret = new Gson().fromJson(response.getJson(), SurveyResponse.class);
        } catch (Exception ex) {
            ret.parsingError = "Couldn't parse \"survey_start\" response. Error: " + ex.getMessage();
        }
        return ret;
    }


    public static SurveyResponse submitSurveyAnswer(final PlugInManager session, Boolean isAdvance, Boolean isClose, String surveySessionId, String answerId, String questionType, String questionId) {

        SypiRequest surveyReq = session.newRequest("survey_submit_answer");
        surveyReq.setAuthRequired(true);
        surveyReq.addFingerprint();
        surveyReq.addCommonFields();

        // A null Boolean leaves the flag out of the request, and only explicit values are sent.
        if (isAdvance != null) {
            surveyReq.addParam("advance", isAdvance);
        }
        if (isClose != null) {
            surveyReq.addParam("close", isClose);
        }
        surveyReq.addParam("session_id", surveySessionId);

        String clientId = session.getSessionManager().getClientId();
        String cardName = "";
        if (session.getIdleTimer().getAccountSnapshot() != null) {
            cardName = session.getSessionManager().getCardName(session.getIdleTimer().getAccountSnapshot().getAccountType());
        }


        JsonObject metadata = new JsonObject();
        metadata.addProperty("client_id", clientId);
        metadata.addProperty("card_name", cardName);
        surveyReq.addParam("metadata", metadata);
        surveyReq.addParam("survey_id", FeedbackUtils.getSurveyId(session));

        // One response entry holds the question type, the question id, and a single choice.
        JsonArray responses = new JsonArray();
        JsonObject response1 = new JsonObject();
        response1.addProperty("type", questionType);
        response1.addProperty("id", questionId);
        JsonArray choices = new JsonArray();
        JsonObject choice = new JsonObject();
        // A null or empty answerId sends choice id "1" with selected false. An id such as "42" is
        // sent with selected true.
        boolean isSetAnswer = !TextUtils.isEmpty(answerId);
        if (!isSetAnswer) {
            answerId = "1";
        }
        choice.addProperty("id", answerId);
        choice.addProperty("selected", isSetAnswer);
        choices.add(choice);
        response1.add("choices", choices);
        responses.add(response1);
        surveyReq.addParam("responses", responses);

        ApiResponse response = ApiResponse.fromRequest(surveyReq);

        SurveyResponse ret = new SurveyResponse();
        try {
            ret = new Gson().fromJson(response.getJson(), SurveyResponse.class);
        } catch (Exception ex) {
            ret.parsingError = "Couldn't parse \"survey_submit_answer\" response. Error: " + ex.getMessage();
        }
        return ret;
    }

    /**
     * Builds the first entry exactly as submitSurveyAnswer does, then adds a second entry carrying
     * the free text.
     */
    public static SurveyResponse submitSurveyAnswerWithText(final PlugInManager session, Boolean isAdvance, Boolean isClose, String surveySessionId, String answerId, String answerText,  String questionType, String questionId, String questionType2, String answerId2) {

        SypiRequest surveyReq = session.newRequest("survey_submit_answer");
        surveyReq.setAuthRequired(true);
        surveyReq.addFingerprint();
        surveyReq.addCommonFields();

        if (isAdvance != null) {
            surveyReq.addParam("advance", isAdvance);
        }
        if (isClose != null) {
            surveyReq.addParam("close", isClose);
        }
        surveyReq.addParam("session_id", surveySessionId);

        String clientId = session.getSessionManager().getClientId();
        String cardName = "";
        if (session.getIdleTimer().getAccountSnapshot() != null) {
            cardName = session.getSessionManager().getCardName(session.getIdleTimer().getAccountSnapshot().getAccountType());
        }

        JsonObject metadata = new JsonObject();
        metadata.addProperty("client_id", clientId);
        metadata.addProperty("card_name", cardName);
        surveyReq.addParam("metadata", metadata);
        surveyReq.addParam("survey_id", FeedbackUtils.getSurveyId(session));

        JsonArray responses = new JsonArray();
        JsonObject response1 = new JsonObject();
        response1.addProperty("type", questionType);
        response1.addProperty("id", questionId);
        JsonObject choice = new JsonObject();
        JsonArray choices = new JsonArray();
        boolean isSetAnswer = !TextUtils.isEmpty(answerId);
        if (!isSetAnswer) {
            answerId = "1";
        }
        choice.addProperty("id", answerId);
        choice.addProperty("selected", isSetAnswer);
        choices.add(choice);
        response1.add("choices", choices);

        // The text entry uses questionType2 as its type, answerId2 as its id, answerText as its
        // text, and an empty choices array.
        JsonObject response2 = new JsonObject();
        response2.addProperty("type", questionType2);
        response2.addProperty("id", answerId2);
        response2.addProperty("text", answerText);
        response2.add("choices", new JsonArray());

        // The choice entry goes first and the text entry second.
        responses.add(response1);
        responses.add(response2);

        surveyReq.addParam("responses", responses);

        ApiResponse response = ApiResponse.fromRequest(surveyReq);

        SurveyResponse ret = new SurveyResponse();
        try {
            ret = new Gson().fromJson(response.getJson(), SurveyResponse.class);
        } catch (Exception ex) {
            ret.parsingError = "Couldn't parse \"survey_submit_answer\" response. Error: " + ex.getMessage();
        }
        return ret;

    }

}
