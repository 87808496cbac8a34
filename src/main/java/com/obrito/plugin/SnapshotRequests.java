/*
 * Builds the fetch_snapshot request with only the common fields and returns it for the caller to
 * execute.
 */
package com.obrito.plugin;

public abstract class SnapshotRequests {
    public static SypiRequest createFetchSnapshotRequest() {
        SypiRequest request = new SypiRequest("fetch_snapshot");
        request.addCommonFields();
        return request;
    }
}
