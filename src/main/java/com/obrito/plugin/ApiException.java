package com.obrito.plugin;

/**
 * A failed call of the "mobile" RPC: the transport failed, the reply was not valid JSON, or its
 * signature did not match.
 */
public class ApiException extends PlugInException {

    public ApiException(String message) {
        super(message);
    }

    public ApiException(Throwable cause) {
        super(cause);
    }
}
