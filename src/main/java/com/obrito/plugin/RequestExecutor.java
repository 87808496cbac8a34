package com.obrito.plugin;

import java.util.Map;

public interface RequestExecutor {
    /**
     * Performs one HTTP request and reports failures as PlugInException2.
     */
    HttpResponse execute(String fullpath, RequestMethod method, int timeoutLimit, int readTimeout, Map cookies) throws PlugInException2;
}
