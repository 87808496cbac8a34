package com.obrito.plugin;

/**
 * The HTTP method a {@link RequestExecutor} uses.
 */
public enum RequestMethod {
    GET,
    POST
}
