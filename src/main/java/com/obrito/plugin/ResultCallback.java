/*
 * Turns an HTTP response into a result object of any type.
 */
package com.obrito.plugin;

public interface ResultCallback {
    Object handle(HttpResponseData response);
}
