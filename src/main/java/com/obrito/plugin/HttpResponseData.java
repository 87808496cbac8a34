/*
 * Holds one HTTP response whose body is either a parsed JSON object or a raw stream. Each
 * constructor sets the other body field to null. A null status code becomes 500, so the int status
 * is always set. Headers are kept as given, and getSignature searches them for the X-GPS-Signature
 * value.
 */
package com.obrito.plugin;

import com.google.gson.JsonObject;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class HttpResponseData implements HttpResponse {
    public final JsonObject jsonBody;
    public final InputStream streamBody;
    public final Map<String, List<String>> headers;
    public final int statusCode;

    public HttpResponseData(JsonObject jsonBody, Map<String, List<String>> headers, Integer statusCode) {
        this.jsonBody = jsonBody;
        this.headers = headers;
        this.streamBody = null;
        // For example, new HttpResponseData(json, headers, null).getStatusCode() returns 500.
        this.statusCode = statusCode == null ? 500 : statusCode;
    }

    public HttpResponseData(InputStream stream, Map<String, List<String>> headers, Integer statusCode) {
        this.jsonBody = null;
        this.headers = headers;
        this.streamBody = stream;
        this.statusCode = statusCode == null ? 500 : statusCode;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public JsonObject getJsonBody() {
        return this.jsonBody;
    }

    public Map<String, List<String>> getHeaders() {
        return this.headers;
    }

    public InputStream getStreamBody() {
        return this.streamBody;
    }

    @Override
    public InputStream getInputStream() {
        // Same stream as getStreamBody; null for a JSON-body response.
        return this.streamBody;
    }

    /**
     * The X-GPS-Signature header, looked up without regard to case (OkHttp hands header names
     * over in lower case).
     */
    @Override
    public String getSignature() {
        // headers must be non-null. The first key that matches wins, and only its first value is
        // returned, or null when that list is null or empty.
        for (Map.Entry<String, List<String>> header : this.headers.entrySet()) {
            if ("X-GPS-Signature".equalsIgnoreCase(header.getKey())) {
                List<String> values = header.getValue();
                return (values == null || values.isEmpty()) ? null : values.get(0);
            }
        }
        return null;
    }

    public String getGpsSignature() {
        return getSignature();
    }
}
