package com.obrito.plugin;

import java.io.InputStream;

/**
 * A reply as the signature check reads it: the body stream and the signature the server sent.
 */
public interface HttpResponse {

    InputStream getInputStream();

    /**
     * The value of the X-GPS-Signature header, or null when the reply carries none.
     */
    String getSignature();
}
