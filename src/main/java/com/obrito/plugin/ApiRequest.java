/*
 * Builds, signs and sends one JSON request to the SDK backend and returns the reply. The
 * constructor takes device properties into a base object, takes host and scheme from the SDK's
 * device info, and gets a transport from RequestBuilderRegistry; callers then add properties,
 * headers, a method or a URL override. The body is a two-element array, the base object then the
 * extra properties tagged with request_type, built once and cached as UTF-8 bytes, so properties
 * must be added before the body is first read. Each execute variant calls transport.prepare, runs
 * the transport, closes it in a finally block and wraps any non-ApiException failure in
 * ApiException.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obrito.plugin.utility.SypiLog;

import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Formatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ApiRequest {

    public static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Maps each header name to a List of its values, kept in insertion order; filled by addHeader.
     */
    public final Map headerParams;
    public final JsonArray requestArray;
    public final GpShopperSdk gdk;
    public final JsonObject extraProperties;
    /**
     * Used as the last path segment and as the request_type property of the body; may be null.
     */
    public String requestType;
    public final Context appContext;
    public String host;
    public String scheme;
    /**
     * Only together with a URL containing "/mobile" does this select verified-body parsing in
     * parseResponse.
     */
    public boolean mobileRouting;
    public HttpMethod2 method;
    public RequestBuilderRegistry.RequestCall transport;
    public final QueryParams queryParams;
    public String path;
    public String urlOverride;
    public JsonObject baseObject;
    public boolean signRequest;
    /**
     * Held weakly, so a callback the caller no longer references can be collected; getCallback
     * then yields null.
     */
    public WeakReference callbackRef;
    public boolean formatted;
    /**
     * Set once getRequestArray has appended its two objects, so they are never appended twice.
     */
    public boolean built;
    public boolean debug;
    public Object tag;
    /**
     * Cached body; stays null until getBodyBytes first builds it.
     */
    public byte[] bodyBytes;
    /**
     * When true, getBodyBytes returns bodyBytes as stored, without building the array.
     */
    public boolean bodyFixed;

    public ApiRequest(GpShopperSdk gdk) {
        this(gdk, (String) null);
    }
    public GpShopperSdk getGdk() {
        return gdk;
    }
    public final JsonObject buildBaseObject() {
        JsonObject obj = new JsonObject();
        this.gdk.getDeviceInfo().addDeviceProperties(obj);
        return obj;
    }

    public ApiRequest(GpShopperSdk gdk, String requestType) {
        this(gdk, requestType, (ResultCallback)null);
    }

    public ApiRequest(GpShopperSdk gdk, ResultCallback callback) {
        this(gdk, (String)null, callback);
    }

    /**
     * A null gdk throws IllegalArgumentException. Defaults are POST, https, signing on, mobile
     * routing on, an empty path, and no callback unless one is passed in.
     */
    public ApiRequest(GpShopperSdk gdk, String requestType, ResultCallback callback) {
        this.requestType = null;
        this.headerParams = new LinkedHashMap();
        this.requestArray = new JsonArray();
        this.extraProperties = new JsonObject();
        this.queryParams = new QueryParams();
        this.mobileRouting = true;
        this.signRequest = true;
        this.callbackRef = new WeakReference(null);
        this.bodyBytes = null;
        this.bodyFixed = false;
        this.tag = null;
        this.path = "";
        this.urlOverride = null;
        this.scheme = "https";
        this.method = HttpMethod2.POST;
        this.formatted = false;
        this.built = false;
        this.debug = false;
        if (gdk == null) {
            throw new IllegalArgumentException("Must have a gdk instance");
        } else {
            this.gdk = gdk;
            this.requestType = requestType;
            this.appContext = gdk.getContext().getApplicationContext();
            this.baseObject = this.buildBaseObject();
            this.host = gdk.getDeviceInfo().getAppId();
            String config = gdk.getDeviceInfo().getVisitId();
            // A non-null, non-empty visit id replaces the https default scheme; null or "" leaves
            // https.
            if (config != null && !config.equals("")) {
                this.scheme = config;
            }

            // Runs after host, scheme and baseObject are set, because the builder receives this
            // request.
            this.transport = RequestBuilderRegistry.buildDefaultRequest(this);
            this.setCallback(callback);
        }
    }

    public ResultCallback getCallback() {
        return (ResultCallback)this.callbackRef.get();
    }

    public HttpMethod2 getMethod() {
        return this.method;
    }

    /**
     * Path from appendPathTo, with the URL form of the query appended only for GET; a POST path
     * carries no query.
     */
    public synchronized String buildPath() {
        StringBuilder sb = new StringBuilder();
        this.appendPathTo(sb, new Formatter(sb, Locale.US));
        if (this.method == HttpMethod2.GET) {
            sb.append(this.queryParams.toUrlString());
        }

        return sb.toString();
    }

    /**
     * Same path as buildPath but with the signature form of the query; getSignature signs these
     * bytes for GET.
     */
    public synchronized String buildPathWithQuery() {
        StringBuilder sb = new StringBuilder();
        this.appendPathTo(sb, new Formatter(sb, Locale.US));
        if (this.method == HttpMethod2.GET) {
            sb.append(this.queryParams.toSignatureString());
        }

        return sb.toString();
    }

    public String getUrl() {
        return !TextUtils.isEmpty(this.urlOverride) ? this.urlOverride : String.format("%s://%s%s", this.scheme, this.host, this.buildPath());
    }

    /**
     * First call appends baseObject, then extraProperties after stamping request_type; later calls
     * return the same array without appending again.
     */
    public synchronized JsonArray getRequestArray() {
        if (this.built) {
            return this.requestArray;
        } else {
            this.requestArray.add(this.baseObject);
            this.extraProperties.addProperty("request_type", this.requestType);
            this.requestArray.add(this.extraProperties);
            this.built = true;
            return this.requestArray;
        }
    }

    public byte[] getBodyBytes() {
        if (this.bodyFixed) {
            return this.bodyBytes;
        } else {
            // Built only once, so properties added after this point are not in the sent bytes.
            if (this.bodyBytes == null) {
                this.bodyBytes = this.getRequestArray().toString().getBytes(UTF8);
            }

            return this.bodyBytes;
        }
    }

    public JsonObject getHeaderObject() {
        return this.baseObject;
    }

    /**
     * Empty string when signing is off; otherwise GET signs the path with its query and POST signs
     * the body bytes, through the SDK's API service.
     */
    public String getSignature() {
        if (!this.signRequest) {
            return "";
        } else {
            byte[] workingData = this.method == HttpMethod2.GET ? this.buildPathWithQuery().getBytes(UTF8) : this.getBodyBytes();
            return this.gdk.getApiService().sign(workingData);
        }
    }

    /**
     * A null or empty key or value is ignored; a repeated key appends another value to that
     * header's list.
     */
    public ApiRequest addHeader(String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            List values;
            if (this.headerParams.containsKey(key)) {
                values = (List)this.headerParams.get(key);
            } else {
                values = new ArrayList();
                this.headerParams.put(key, values);
            }

            values.add(value);
        }

        return this;
    }

    /**
     * Returns a new map on each call, empty when no headers were added.
     */
    public Map getHeaderMap() {
        Map map = new LinkedHashMap();
        if (this.headerParams.isEmpty()) {
            return map;
        } else {
            // copy each header's value list so callers can't modify the request's headers
            for (Map.Entry entry : (Set<Map.Entry>) this.headerParams.entrySet()) {
                map.put((String)entry.getKey(), new ArrayList((Collection)entry.getValue()));
            }

            return map;
        }
    }

    /**
     * Returns the path field, which is "" unless reassigned.
     */
    public String getTag() {
        return this.path;
    }

    public void enableDebug() {
        this.debug = true;
    }

    public boolean isDebug() {
        return this.debug;
    }

    public ApiRequest addProperty(String name, JsonElement element) {
        this.extraProperties.add(name, element);
        return this;
    }

    public ApiRequest addProperty(String name, Boolean value) {
        this.extraProperties.addProperty(name, value);
        return this;
    }

    public ApiRequest addProperty(String name, Number value) {
        this.extraProperties.addProperty(name, value);
        return this;
    }

    public ApiRequest addProperty(String name, String value) {
        this.extraProperties.addProperty(name, value);
        return this;
    }

    /**
     * The order is prepare, then the signature header, then send with retries, parse and close.
     * Each call adds one more value to the signature header's list.
     */
    public HttpResponseData executeAndParse() throws ApiException {
        this.transport.prepare(this);
        this.addHeader("X-GPS-Signature", this.getSignature());

        HttpResponseData itemsData;
        try {
            // The request body is logged when EventBusSettings reports support or enableDebug was
            // called.
            if (EventBusSettings.getInstance().isSupported() || this.isDebug()) {
                SypiLog.e("", String.format("Request [[ %s ]]:\n%s\n", new Object[]{this.requestType, this.getRequestArray().toString()}));
            }

            try {
                HttpResponseData responseData = this.transport.executeWithRetry();
                // Parsing runs before the finally block closes the transport, so the stream is
                // still open while it is read.
                JsonObject response = this.parseResponse(responseData);
                if (EventBusSettings.getInstance().isSupported() || this.isDebug()) {
                    SypiLog.e("", String.format("Response [[ %s ]]:\n%s\n", new Object[]{this.requestType, response.toString()}));
                }

                // Wraps the parsed JSON with the original headers and status code.
                itemsData = new HttpResponseData(response, responseData.getHeaders(), responseData.getStatusCode());
                return itemsData;
            } finally {
                this.closeStream();
            }
        } catch (ApiException apiException) {
            throw apiException;
        } catch (Throwable throwable) {
            throw new ApiException(throwable);
        }
    }

    /**
     * Like executeAndParse but makes a single attempt through transport.execute and returns the
     * response unparsed.
     */
    public HttpResponseData execute() throws ApiException {
        this.transport.prepare(this);
        this.addHeader("X-GPS-Signature", this.getSignature());

        HttpResponseData result;
        try {
            if (EventBusSettings.getInstance().isSupported() || this.isDebug()) {
                SypiLog.e("", String.format("Request [[ %s ]]:\n%s\n", new Object[]{this.requestType, this.getRequestArray().toString()}));
            }

            try {
                HttpResponseData responseData = this.transport.execute();
                if (EventBusSettings.getInstance().isSupported() || this.isDebug()) {
                    SypiLog.e("", String.format("Response [[ %s ]]:\n%s\n", new Object[]{this.requestType, responseData.toString()}));
                }

                result = responseData;
            } finally {
                this.closeStream();
            }

            return result;
        } catch (ApiException apiException) {
            throw apiException;
        } catch (Throwable throwable) {
            throw new ApiException(throwable);
        }
    }

    /**
     * Sends with retries, without a signature header or logging; the result is whatever the
     * callback returns, or null when no callback is held.
     */
    public Object executeWithCallback() throws ApiException {
        this.transport.prepare(this);

        Object result;
        try {
            HttpResponseData responseData = this.transport.executeWithRetry();
            ResultCallback callback = this.getCallback();
            result = callback != null ? callback.handle(responseData) : null;
        } catch (ApiException apiException) {
            throw apiException;
        } catch (Throwable throwable) {
            throw new ApiException(throwable);
        } finally {
            this.closeStream();
        }

        return result;
    }

    public ApiRequest setUrlOverride(String urlOverride) {
        this.urlOverride = urlOverride;
        return this;
    }

    /**
     * Adds the coordinates to the header object; does nothing if baseObject was set to null.
     */
    public ApiRequest setLocation(double latitude, double longitude) {
        if (this.baseObject == null) {
            return this;
        } else {
            this.baseObject.addProperty("latitude", latitude);
            this.baseObject.addProperty("longitude", longitude);
            return this;
        }
    }

    public ApiRequest setCallback(ResultCallback callback) {
        this.callbackRef = new WeakReference(callback);
        return this;
    }

    public ApiRequest setMethod(HttpMethod2 method) {
        this.method = method;
        return this;
    }

    /**
     * A case-insensitive "get" selects GET; any other text, including null, selects POST.
     */
    public ApiRequest setMethod(String method) {
        if ("get".equalsIgnoreCase(method)) {
            this.method = HttpMethod2.GET;
        } else {
            this.method = HttpMethod2.POST;
        }

        return this;
    }

    /**
     * Without an override the URL always contains "/mobile" from appendPathTo, so only the flag
     * decides; with an override, the override's text decides too.
     */
    public boolean isMobileRoute() {
        return this.mobileRouting && this.getUrl().contains("/mobile");
    }

    public ApiRequest setMobileRouting(boolean routing) {
        this.mobileRouting = routing;
        return this;
    }

    /**
     * Mobile routes read the body through ResponseParser.readVerifiedBody with the API service
     * before parsing; other routes parse the raw stream.
     */
    public JsonObject parseResponse(HttpResponseData responseData) throws ApiException {
        return this.isMobileRoute() ? ResponseParser.parseBody(ResponseParser.readVerifiedBody(this.gdk.getApiService(), responseData)) : ResponseParser.parseStream(responseData.getStreamBody());
    }

    /**
     * Close failures are logged and swallowed so they never replace the result or exception of the
     * calling execute method.
     */
    public void closeStream() {
        try {
            this.transport.close();
        } catch (Throwable throwable) {
            SypiLog.logStackTrace(throwable);
        }

    }

    public void cancel() {
        this.transport.cancel();
    }

    /**
     * Writes "/mobile/<client type>/<platform>/<version>/<request type>" into builder through the
     * formatter; for GET it also sets the formatted flag.
     */
    public synchronized void appendPathTo(StringBuilder builder, Formatter formatter) {
        DeviceInfo2 info = this.gdk.getDeviceInfo();
        formatter.format("%s/%d/%d/%s/%s", new Object[]{"/mobile", info.getClientTypeId(), info.getPlatformId(), DeviceInfo2.getVersion(), this.requestType});
        if (this.method == HttpMethod2.POST || this.formatted) {
            return;
        }

        this.formatted = true;
    }

    /**
     * setMethod(String) maps any text onto one of these two values.
     */
    public static enum HttpMethod2 {
        GET,
        POST;

        private HttpMethod2() {
        }
    }
}
