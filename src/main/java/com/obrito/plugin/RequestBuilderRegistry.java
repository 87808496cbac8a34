package com.obrito.plugin;

import java.io.Closeable;
import java.util.Map;
import java.util.TreeMap;

/**
 * Allows custom network stacks to be used.
 */
public abstract class RequestBuilderRegistry {

    /**
     * Sends an HTTP request and waits for a response.
     */
    public interface RequestCall extends Closeable {

        /**
         * Executes the HTTP request and returns its response.
         */
        HttpResponseData execute() throws ApiException;

        /**
         * Sets all information required to send the HTTP request.
         *
         * @param request the data model for the request
         */
        void prepare(ApiRequest request);

        HttpResponseData executeWithRetry() throws ApiException;

        /**
         * Attempts to stop the underlying request.
         */
        void cancel();
    }

    /**
     * Creates request call objects
     */
    public interface RequestBuilderFactory {
        RequestCall create(ApiRequest callData);
    }

    /**
     * Holds "defaultRequestBuilder" from class load. It is only read or written under its own
     * lock.
     */
    public static final Map<String, RequestBuilderFactory> builders = new TreeMap<>();

    static {
        builders.put("defaultRequestBuilder", new OkHttpConnection.OkHttpConnectionFactory());
    }

    /**
     * Makes the specified network stack available to the SDK.
     *
     * @param overrideMap a map of builder names to factories
     */
    public static void registerBuilders(Map overrideMap) {
        // A null or empty map is ignored. Existing names are replaced, including
        // "defaultRequestBuilder". Values must be RequestBuilderFactory, or buildRequest throws
        // ClassCastException.
        if (overrideMap == null || overrideMap.isEmpty()) {
            return;
        }

        synchronized (builders) {
            builders.putAll(overrideMap);
        }
    }

    public static RequestCall buildDefaultRequest(ApiRequest data) {
        return buildRequest("defaultRequestBuilder", data);
    }

    /**
     * An unknown id returns null rather than throwing. The lock covers only the lookup; create
     * runs outside it.
     */
    public static RequestCall buildRequest(String builderId, ApiRequest data) {
        RequestBuilderFactory factory;
        synchronized (builders) {
            factory = builders.get(builderId);
        }

        if (factory == null) {
            return null;
        }

        return factory.create(data);
    }
}
