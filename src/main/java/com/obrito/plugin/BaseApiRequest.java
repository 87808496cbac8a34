package com.obrito.plugin;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obrito.plugin.utility.SypiLog;

/**
 * A "mobile" RPC call of the plug-in: one {@link ApiRequest} on the plug-in's SDK instance,
 * plus the session fields the plug-in adds (profile id, fs_auth, auth key, device fingerprint).
 * The session fields are read when the request is sent, so a request built before login and sent
 * after it carries the new session.
 */
public class BaseApiRequest {

    public final PlugInManager sypi;
    public final String requestType;
    public final ApiRequest request;

    /** Adds the stored profile id as "profile_id" when sent. */
    public boolean profileIdPending = false;
    /** Adds the stored fs_auth object as "fs_auth" when sent. */
    public boolean includeFsAuth = false;
    /** Adds the auth key as "auth_key" when sent. */
    public boolean authRequired = false;
    /** A pre-login call: no session fields are added. */
    public boolean sessionSkipped = false;
    public boolean cacheable = false;
    public boolean showErrors = true;
    /** Reads the reply itself instead of the JSON parse (e.g. a PDF). */
    public ResultCallback responseParser = null;

    public BaseApiRequest(PlugInManager sypi, String requestType) {
        this.sypi = sypi;
        this.requestType = requestType;
        // Throws IllegalArgumentException while the plug-in has no SDK instance (not initialized).
        this.request = new ApiRequest(sypi.getWorker(), requestType);
    }

    public String getRequestType() {
        return requestType;
    }

    public ApiRequest getRequest() {
        return request;
    }

    // ---- parameters ----

    public BaseApiRequest addParam(String name, String value) {
        request.addProperty(name, value);
        return this;
    }

    public BaseApiRequest addParam(String name, Boolean value) {
        request.addProperty(name, value);
        return this;
    }

    public BaseApiRequest addParam(String name, Number value) {
        request.addProperty(name, value);
        return this;
    }

    public BaseApiRequest addParam(String name, JsonElement value) {
        request.addProperty(name, value);
        return this;
    }

    // ---- session fields ----

    /** The session fields every signed-in call carries: the profile id and the fs_auth object. */
    public BaseApiRequest addCommonFields() {
        profileIdPending = true;
        includeFsAuth = true;
        return this;
    }

    public BaseApiRequest markProfileIdPending() {
        profileIdPending = true;
        return this;
    }

    public BaseApiRequest setProfileIdRequired(boolean required) {
        profileIdPending = required;
        return this;
    }

    /** The profile id as it is stored, which is the encrypted form the server handed out. */
    public BaseApiRequest clearProfileId() {
        profileIdPending = false;
        return this;
    }

    public BaseApiRequest setIncludeFsAuth(boolean include) {
        includeFsAuth = include;
        return this;
    }

    public BaseApiRequest setAuthRequired(boolean required) {
        authRequired = required;
        return this;
    }

    public BaseApiRequest addAuthHeaders() {
        return setAuthRequired(true);
    }

    /** A call made before login (registration, look-up): no session fields. */
    public BaseApiRequest skipSession() {
        sessionSkipped = true;
        return this;
    }

    /** The device fingerprint: the fraud-check blackbox. */
    public BaseApiRequest addFingerprint() {
        String blackbox = null;
        try {
            blackbox = sypi.getBlackbox();
        } catch (Throwable t) {
            SypiLog.logStackTrace(t);
        }
        request.addProperty("blackbox", blackbox == null ? "" : blackbox);
        return this;
    }

    /** The fingerprint and, when known, the device location. */
    public BaseApiRequest addRiskFields() {
        addFingerprint();
        AccountManager accounts = sypi.getStateMachine();
        if (accounts.hasCoordinates()) {
            request.setLocation(accounts.getCoordinates().first, accounts.getCoordinates().second);
        }
        return this;
    }

    /** A Payfone (carrier) step of apply: runs before login, so no session fields. */
    public BaseApiRequest markCarrierRequest() {
        request.addProperty("carrier_request", Boolean.TRUE);
        return skipSession();
    }

    /** Scopes the call to the selected account (its payment reference id). */
    public BaseApiRequest setAccountScope() {
        markProfileIdPending();
        String reference = sypi.idleTimer.getPaymentInstrumentRefId();
        if (!TextUtils.isEmpty(reference)) {
            request.addProperty("reference_id", reference);
        }
        return this;
    }

    /** An apply call: made without a session. */
    public BaseApiRequest setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
        return this;
    }

    public BaseApiRequest setShowErrors(boolean showErrors) {
        this.showErrors = showErrors;
        return this;
    }

    // ---- transport ----

    public BaseApiRequest setMethod(ApiRequest.HttpMethod2 method) {
        request.setMethod(method);
        return this;
    }

    public BaseApiRequest setMethod(String method) {
        request.setMethod(method);
        return this;
    }

    public BaseApiRequest setPostMethod() {
        return setMethod(ApiRequest.HttpMethod2.POST);
    }

    /** The server reads "_method" to treat a POST as an update (PUT). */
    public BaseApiRequest usePut() {
        request.addProperty("_method", "PUT");
        return this;
    }

    /** Sends to this URL instead of the "mobile" path (a document, e.g. the AutoPay terms). */
    public BaseApiRequest setUrl(String url) {
        request.setUrlOverride(url);
        return this;
    }

    public BaseApiRequest setResponseParser(ResultCallback parser) {
        this.responseParser = parser;
        return this;
    }

    public BaseApiRequest setLocation(double latitude, double longitude) {
        request.setLocation(latitude, longitude);
        return this;
    }

    public void cancel() {
        request.cancel();
    }

    /** Adds the session fields as they are now; runs once, just before sending. */
    public void attachSession() {
        if (sessionSkipped) {
            return;
        }
        AccountManager accounts = sypi.getStateMachine();
        if (profileIdPending) {
            String profileId = accounts.getToken();
            if (!TextUtils.isEmpty(profileId)) {
                request.addProperty("profile_id", profileId);
            }
        }
        if (includeFsAuth) {
            JsonObject fsAuth = accounts.getFsAuthJson();
            if (fsAuth != null) {
                request.addProperty("fs_auth", fsAuth);
            }
        }
        if (authRequired) {
            String authKey = accounts.getAuthKey();
            if (!TextUtils.isEmpty(authKey)) {
                request.addProperty("auth_key", authKey);
            }
        }
    }

    /** Set once the request went out: a later execute waits for that call and gives its reply. */
    private boolean sent;
    private JsonObject reply;
    private PlugInException failure;

    /**
     * Sends the request and returns the reply's JSON (its first object when it is an array).
     * With a response parser set, the parser reads the reply and its result is returned when it
     * is a JsonObject, null otherwise. The request goes out once: a later call (blockAndGetSyfResponse
     * after execute) gets the reply, or the failure, of the first.
     */
    public synchronized JsonObject execute() throws PlugInException {
        if (sent) {
            if (failure != null) {
                throw failure;
            }
            return reply;
        }
        sent = true;
        if (!request.built) {
            attachSession();
        }
        try {
            if (responseParser != null) {
                request.setCallback(responseParser);
                Object result = request.executeWithCallback();
                reply = result instanceof JsonObject ? (JsonObject) result : null;
            } else {
                reply = request.executeAndParse().getJsonBody();
            }
            return reply;
        } catch (PlugInException e) {
            failure = e;
            throw e;
        }
    }

    /** Sends the request and hands back the reply unread (status, headers, body stream). */
    public HttpResponseData executeRaw() throws PlugInException {
        if (!request.built) {
            attachSession();
        }
        return request.execute();
    }

    /** Sends on a background thread; the reply is not read by anyone. */
    public void submitAsync() {
        GpShopperSdk.execute(() -> ApiResponse.fromRequest(this));
    }

    /** Sends and wraps the reply; a failure gives a response without JSON, never a throw. */
    public ApiResponse blockAndGetSyfResponse() {
        return ApiResponse.fromRequest(this);
    }

}
