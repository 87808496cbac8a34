/*
 * Implements RequestCall on OkHttp. The constructor takes its OkHttpClient from an
 * HttpClientFactory carried as the request's extra object. prepare then stores the ApiRequest, and
 * it must come before either execute method, or requestConfig is still null. Both execute methods
 * build a Request from the stored URL, headers and, for POST, body bytes. They run it
 * synchronously through New Relic's OkHttp3 instrumentation and wrap any Throwable in
 * ApiException. The active call and last response are kept so that cancel and close can act on
 * them.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.okhttp3.OkHttp3Instrumentation;
import com.obrito.plugin.RequestBuilderRegistry.RequestBuilderFactory;
import com.obrito.plugin.RequestBuilderRegistry.RequestCall;
import com.obrito.plugin.utility.SypiLog;

import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpConnection implements RequestCall {
    /**
     * Media type used for a POST body when the request's tag is empty.
     */
    public static final MediaType TEXT_PLAIN = MediaType.parse("text/plain");

    public ApiRequest requestConfig = null;
    public final OkHttpClient client;
    /**
     * Both are set by the latest execute, so cancel aborts that call and close releases that
     * response.
     */
    public Call activeCall = null;
    public Response lastResponse = null;


    public static class OkHttpConnectionFactory implements RequestBuilderFactory {
        @Override
        public RequestCall create(ApiRequest request) {
            return new OkHttpConnection(request);
        }
    }

    /**
     * The request passed here only supplies the client; the request to send is set later by
     * prepare.
     */
    public OkHttpConnection(ApiRequest request) {
        HttpClientFactory factory = buildClient(request);
        client = factory.getHttpClient();
        if (client == null) {
            throw new IllegalStateException("Http client is null");
        }
    }


    @Override
    public void prepare(ApiRequest request) {
        this.requestConfig = request;
    }


    @Override
    public void cancel() {
        if (activeCall != null)
            activeCall.cancel();
    }

    @Override
    public HttpResponseData executeWithRetry() throws ApiException {
        try {
            Request.Builder builder = new Request.Builder();
            builder.url(requestConfig.getUrl());

            Map<String, List<String>> headerMap = requestConfig.getHeaderMap();
            // A header name can carry several values; each becomes its own header, since addHeader
            // appends rather than replaces.
            if (!headerMap.isEmpty()) {
                for (Map.Entry<String, List<String>> header : headerMap.entrySet()) {
                    for (String value : header.getValue()) {
                        builder.addHeader(header.getKey(), value);
                    }
                }
            }

            //set our method and build the rest of this thing
            if (requestConfig.getMethod() == ApiRequest.HttpMethod2.POST) {
                // The tag is parsed as the media type, for example "application/json"; an empty or
                // null tag falls back to text/plain. Methods other than POST are sent as the
                // builder's default GET.
                String mimeType = requestConfig.getTag();
                final MediaType mediaType = !TextUtils.isEmpty(mimeType) ? MediaType.parse(mimeType) : TEXT_PLAIN;
                builder.post(RequestBody.create(mediaType, requestConfig.getBodyBytes()));

            }

            Request request = OkHttp3Instrumentation.build(builder);

            activeCall = OkHttp3Instrumentation.newCall(client, request);
            lastResponse = activeCall.execute();
            // The stream is the live response body, so it can be read only until close releases
            // the response.
            return new HttpResponseData(lastResponse.body().byteStream(),
                    lastResponse.headers().toMultimap(),
                    lastResponse.code());

        } catch (Throwable t) {
            SypiLog.logStackTrace(t);
            throw new ApiException(t);
        }

    }

    @Override
    public HttpResponseData execute() throws ApiException {
        try {
            Request.Builder builder = new Request.Builder();
            builder.url(requestConfig.getUrl());

            Map<String, List<String>> headerMap = requestConfig.getHeaderMap();
            if (!headerMap.isEmpty()) {
                for (Map.Entry<String, List<String>> header : headerMap.entrySet()) {
                    for (String value : header.getValue()) {
                        builder.addHeader(header.getKey(), value);
                    }
                }
            }

            //set our method and build the rest of this thing
            if (requestConfig.getMethod() == ApiRequest.HttpMethod2.POST) {
                String mimeType = requestConfig.getTag();
                final MediaType mediaType = !TextUtils.isEmpty(mimeType) ? MediaType.parse(mimeType) : TEXT_PLAIN;
                builder.post(RequestBody.create(mediaType, requestConfig.getBodyBytes()));

            }

            Request request = OkHttp3Instrumentation.build(builder);

            activeCall = OkHttp3Instrumentation.newCall(client, request);
            lastResponse = activeCall.execute();
            // peekBody copies the body into memory up to the given limit, here Long.MAX_VALUE, so
            // this stream is not tied to the live response the way executeWithRetry's is.
            return new HttpResponseData(lastResponse.peekBody(Long.MAX_VALUE).byteStream(),
                    lastResponse.headers().toMultimap(),
                    lastResponse.code());

        } catch (Throwable t) {
            SypiLog.logStackTrace(t);
            throw new ApiException(t);
        }
    }

    @Override
    public void close() {
        // Releases only the most recent response.
        if (lastResponse != null)
            lastResponse.close();
    }

    public final HttpClientFactory buildClient(ApiRequest config) {
        Object holder = config.getGdk().getExtra();
        // getExtra() yields a plain Object, which must be an HttpClientFactory.
        if (holder != null && holder instanceof HttpClientFactory) {
            return (HttpClientFactory) holder;
        } else {
            // A missing or wrongly typed extra fails here with IllegalArgumentException, before
            // the constructor's null-client check.
            throw new IllegalArgumentException("Can not create connection without a valid Configuration");
        }
    }

}
