package com.obrito.plugin;

/**
 * Base of the one-dimensional symbol tables (BarcodeSymbolTable): tells how many modules wide the
 * start guard pattern is.
 */
public abstract class BarcodeDecoder {

    public abstract int getStartPatternLength();
}
