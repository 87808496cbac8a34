package com.obrito.plugin;

/**
 * Builds the fetch_snapshot request, which carries only the common fields.
 */
public abstract class SnapshotRequests {
    public static ApiRequest createFetchSnapshotRequest() {
        ApiRequest request = new ApiRequest("fetch_snapshot");
        request.addCommonFields();
        return request;
    }
}
