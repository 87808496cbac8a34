/*
 * Reads a JWT encoding reply from an ApiResponse: partner_id and jwt come from the raw JSON, and
 * the numeric status and message come from the response itself.
 */
package com.obrito.plugin.model;

import com.dratara.sdk.utility.JsonTool;
import com.obrito.plugin.ApiResponse;

public class JwtEncodeResponse {
    public int code;
    public String partnerId = "";
    public String jwt = "";
    public String message = "";

    public Boolean isSuccess() {
        // Counts 200 through 300 inclusive as success, so 300 passes and 301 does not.
        return code >= 200 && code <= 300;
    }

    public JwtEncodeResponse(ApiResponse response) {
        partnerId = JsonTool.getStringOrEmpty(response.getRawJson(), "partner_id");
        jwt = JsonTool.getStringOrEmpty(response.getRawJson(), "jwt");
        code = response.getStatusCodeValue();
        message = response.getMessageText();
    }
}
