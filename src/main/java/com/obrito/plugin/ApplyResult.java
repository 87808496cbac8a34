package com.obrito.plugin;

import com.google.gson.JsonObject;

/**
 * The decision of a QuickScreen offer acceptance: read like any approval reply, but closing the
 * plug-in's view when done (see ApprovedPresenter).
 */
public class ApplyResult extends ApprovalInfo {

    public ApplyResult(JsonObject json, FormData formData) {
        super(new ApiResponse(json), formData);
    }
}
