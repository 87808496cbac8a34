package com.obrito.plugin;

import com.google.gson.JsonObject;

/**
 * A request callback that reads the raw HTTP response itself (e.g. a document stream) and gives
 * the request's result as a JSON object, or null when there is none.
 */
public abstract class ApiResponseHandler implements ResultCallback {

    public abstract JsonObject onResponse(HttpResponseData response);

    @Override
    public Object handle(HttpResponseData response) {
        return onResponse(response);
    }
}
