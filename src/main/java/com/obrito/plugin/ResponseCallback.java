package com.obrito.plugin;

/**
 * A dialog or sheet that needs the plug-in before it shows: whoever shows it hands it the
 * PlugInManager first.
 */
public interface ResponseCallback {
    void onResponse(PlugInManager sypi);
}
