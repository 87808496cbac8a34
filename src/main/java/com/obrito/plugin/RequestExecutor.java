package com.obrito.plugin;

import java.util.Map;

public interface RequestExecutor {
    /**
     * Draws contents as a barcode of the given format in about width x height pixels and reports
     * failures as PlugInException2.
     */
    PixelMatrix execute(String contents, BarcodeFormat format, int width, int height, Map hints) throws PlugInException2;
}
