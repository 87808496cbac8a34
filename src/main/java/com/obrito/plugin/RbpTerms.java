/*
 * Builds risk-based pricing terms as HTML from a JSON decision payload. The constructor pulls
 * scores, reason descriptions and credit bureau entries into the text fields used as placeholder
 * values; fetchTemplate then requests an HTML template, and its callback fills the placeholders in
 * render and writes the result to a file in the app's files directory. create ties these steps
 * together and returns the object only when html is non-empty once fetchTemplate returns.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dratara.sdk.utility.JsonTool;
import com.obrito.plugin.utility.SypiLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;

public class RbpTerms {
    /**
     * Lowercased with Locale.US in the constructor, so "AB" becomes "ab".
     */
    public String bureauCode;
    public final String ficoScore;
    public final String minScore;
    public final String maxScore;
    public final String primaryClient;
    public final String clientNames;
    public final String sourceDetails;
    /**
     * Stays null when the payload has no rbp_descriptions array; render substitutes "" for it.
     */
    public String reasonDescriptions;
    public String html;


    /**
     * Returns null for a null object, a missing or empty bureau_code, an empty html after
     * fetching, or any exception, which is logged.
     */
    public static RbpTerms create(JsonObject jsonObject) {
        try {
            if (jsonObject != null && jsonObject.has("bureau_code")) {
                String bureauCode = JsonTool.getStringOrNull(jsonObject, "bureau_code");
                if (TextUtils.isEmpty(bureauCode)) {
                    return null;
                }

                RbpTerms rbpTerms = new RbpTerms(jsonObject);
                rbpTerms.fetchTemplate();
                // html is set only by render, so this depends on the template having been rendered
                // by the time fetchTemplate returns.
                if (TextUtils.isEmpty(rbpTerms.html)) {
                    return null;
                }

                return rbpTerms;
            }
        } catch (Exception e) {
            SypiLog.logStackTrace(e);
        }
        return null;
    }

    public File getTermsFile() {
        // A single fixed file name in the app's files directory; each rendered template overwrites
        // it.
        return new File(PlugInManager.getSharedInstance().getAppContext().getFilesDir(), "syfRbpTerms.html");
    }

    public RbpTerms(JsonObject jObject) {
        bureauCode = JsonTool.getStringOrEmpty(jObject, "bureau_code");
        if (TextUtils.isEmpty(bureauCode)) {
            // The constructor checks the code again, so direct construction also rejects a missing
            // bureau_code.
            throw new IllegalStateException("Bureau code can not be null or empty");
        } else {
            bureauCode = bureauCode.toLowerCase(Locale.US);
        }

        ficoScore = JsonTool.getStringOrEmpty(jObject, "fico_score");
        minScore = JsonTool.getStringOrEmpty(jObject, "min_score");
        maxScore = JsonTool.getStringOrEmpty(jObject, "max_score");
        JsonArray reasonDescriptionsArray = JsonTool.getJsonArray(jObject, "rbp_descriptions");
        if (reasonDescriptionsArray != null) {
            StringBuilder builder = new StringBuilder();
            for (JsonElement rbpDescriptionsElement : reasonDescriptionsArray) {
                // Each description is followed by a break, e.g. ["A", "B"] gives "A<br>B<br>".
                builder.append(rbpDescriptionsElement.getAsString())
                        .append("<br>");
            }
            reasonDescriptions = builder.toString();
        }

        JsonArray clients = JsonTool.getJsonArray(jObject, "credit_bureaus");
        primaryClient = findPrimarySource(clients);
        clientNames = buildClientNames(clients);
        sourceDetails = buildSourceDetails(clients);
    }

    public final String buildClientNames(JsonArray clientsArray) {
        StringBuilder builder = new StringBuilder();
        if (clientsArray != null && clientsArray.size() > 0) {
            for (JsonElement jElement : clientsArray) {
                // Non-object entries are skipped; for display names "X" and "Y" the result is "X,
                // Y".
                if (jElement.isJsonObject()) {
                    String client = JsonTool.getStringOrEmpty((JsonObject)jElement, "display_name");
                    if (builder.length() != 0) {
                        builder.append(", ");
                    }
                    if (!TextUtils.isEmpty(client)) {
                        builder.append(client);
                    }
                }
            }
        }
        return builder.toString();
    }

    public final void fetchTemplate() {
        try {
            // The response goes to templateCallback, which renders the template and saves it.
            ApiRequest request = new ApiRequest(PlugInManager.getSharedInstance().getWorker(), templateCallback);
            request.setMethod(ApiRequest.HttpMethod2.GET);
            synchronized (this) {
                // The template URL is the host's localized string for "rbp_template".
                request.setUrlOverride(PlugInManager.getSharedInstance().getLocalizedString("rbp_template"));
            }
            request.executeWithCallback();
        } catch (ApiException e) {
            SypiLog.logStackTrace(e);
        }
    }

    public void render(InputStream is) {

        // The \A delimiter makes the whole stream one token; an empty stream gives "".
        java.util.Scanner s = new java.util.Scanner(is, "UTF-8").useDelimiter("\\A");
        String data = s.hasNext() ? s.next() : "";

        DateFormat sdf = new SimpleDateFormat(AppUtils.shortDateFormat, Locale.US);
        Date resultDate = new Date();
        // #DATE# gets the time of rendering, formatted with AppUtils.shortDateFormat in the US
        // locale.
        String currentDate = sdf.format(resultDate);

        // guard html against concurrent reads while it is rendered
        synchronized (this) {
            // String.replace swaps every occurrence of each marker and throws on a null
            // replacement, so reasonDescriptions, which is null without descriptions, is replaced
            // by "".
            String renderedTerms = data.replace("#PRIMARYCLIENT#", primaryClient)
                    .replace("#CLIENTS#", clientNames)
                    .replace("#sourceDetailInformation#", sourceDetails)
                    .replace("#SCORE#", ficoScore)
                    .replace("#DATE#", currentDate)
                    .replace("#MINSCORE#", minScore)
                    .replace("#MAXSCORE#", maxScore)
                    .replace("#REASONDESC#", reasonDescriptions == null ? "" : reasonDescriptions);

            html = renderedTerms;
        }
    }

    public String getHtml() {
        synchronized (this) {
            return html;
        }
    }

    public String getBureauCode() {
        return bureauCode;
    }

    public String getFicoScore() {
        return ficoScore;
    }

    public String getMinScore() {
        return minScore;
    }

    public String getMaxScore() {
        return maxScore;
    }

    public final String findPrimarySource(JsonArray sources) {
        String primarySource = "";
        if (sources != null && sources.size() > 0) {
            for (JsonElement jElem : sources) {
                if (jElem.isJsonObject()) {
                    JsonObject jectObj = (JsonObject)jElem;
                    // A later primary entry overwrites an earlier one, so the last with
                    // primary_source true wins; a missing flag counts as false.
                    Boolean isPrimary = JsonTool.getBoolean(jectObj, "primary_source", Boolean.FALSE);
                    if (isPrimary) {
                        primarySource = JsonTool.getStringOrEmpty(jectObj, "display_name");
                    }
                }
            }
            // With no primary display name the first entry's display_name is used, e.g. entries
            // "A" and "B" with no primary give "A".
            if (TextUtils.isEmpty(primarySource)) {
                primarySource = JsonTool.getStringOrEmpty((JsonObject)sources.get(0), "display_name");
            }
        }
        return primarySource;
    }

    public final String buildSourceDetails(JsonArray sourceDetails) {
        StringBuilder sb = new StringBuilder();
        if (sourceDetails != null) {
            sb.append("<table><tr><td>");
            for (JsonElement jElem : sourceDetails) {
                // Each entry is cast to a JSON object and its keys are visited in the payload's
                // order, so the mail, phone and web blocks appear in that order.
                JsonObject jObject = (JsonObject)jElem;
                for (String key: jObject.keySet()) {
                    String value = jObject.get(key).getAsString();
                    switch (key) {
                        // Only the addressee key emits the mail block, reading its sibling address
                        // fields; those siblings hit the default case and add nothing themselves.
                        case "addressee":
                            String rpn = JsonTool.getStringOrEmpty(jObject, key);
                            String rpa1 = JsonTool.getStringOrEmpty(jObject, "address1");
                            String rpa2 = JsonTool.getStringOrEmpty(jObject, "address2");
                            String rpcity = JsonTool.getStringOrEmpty(jObject, "city");
                            String rpstate = JsonTool.getStringOrEmpty(jObject, "territory");
                            String rpzip = JsonTool.getStringOrEmpty(jObject, "zip");
                            sb.append("<p style=\"margin:3px;font-size:14px\"><i>By mail: </i>" +
                                    "Mail your written request to: </p><div style=\"padding-left:20%;font-size: 14px\">")
                                    .append(rpn).append("<br/>")
                                    .append(rpa1).append("<br/>");
                            // The second address line is dropped when it is empty or only
                            // whitespace.
                            if(!TextUtils.isEmpty(rpa2.trim())) {
                                sb.append(rpa2).append("<br/>");
                            }
                            sb.append(rpcity).append(", ")
                                    .append(rpstate).append(" ")
                                    .append(rpzip).append("</div>");
                            break;
                        case "phone":
                            // The value is used for both the tel: link and its text, e.g.
                            // "5551234" gives tel:5551234.
                            sb.append(String.format("<p style=\"margin:3px;margin-top:10px;font-size:14px\"><i>By telephone: </i>" +
                                            "Call toll free at <a href=\"tel:%s\">%s</a></p>", value, value));
                            break;
                        case "url":
                            sb.append(String.format("<p style=\"margin:3px;font-size:14px\"><i>On the web: </i>" +
                                    "<a href=\"%s\">%s</a></p>", value, value));
                            break;
                        default:
                    }
                }
            }
            sb.append("</td></tr></table>");
        }
        return sb.toString();
    }

    /**
     * Runs when the template response arrives: render sets html, then html is written as UTF-8 to
     * the terms file, replacing any earlier content. Any Throwable is logged and both streams are
     * closed quietly; the return value is always null.
     */
    public final ApiResponseHandler templateCallback = new ApiResponseHandler() {
        @Override
        public JsonObject onResponse(HttpResponseData res) {

            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = res.getStreamBody();

                render(is);

                final File file = getTermsFile();
                fos = new FileOutputStream(file, false);
                fos.write(html.getBytes(StandardCharsets.UTF_8));
                fos.flush();

            } catch (Throwable e) {
                SypiLog.logStackTrace(e);
            } finally {
                StreamUtils.closeQuietly(is);
                StreamUtils.closeQuietly(fos);
            }
            return null;
        }
    };
}
