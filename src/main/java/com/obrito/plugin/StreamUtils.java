package com.obrito.plugin;

import com.obrito.plugin.utility.SypiLog;

import java.io.Closeable;

public final class StreamUtils {

    private StreamUtils() {
    }

    /**
     * Closes the stream if there is one; a failure to close is logged, not thrown.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable t) {
            SypiLog.logStackTrace(t);
        }
    }
}
