/*
 * Lets a method return two byte arrays at once; the fields are final, but the arrays are stored as
 * given, so their contents remain mutable.
 */
package com.obrito.plugin;

/**
 * Class for returning two byte arrays
 */
public final class ByteArrayPair {

    public final byte[] firstBytes;
    public final byte[] secondBytes;

    public ByteArrayPair(byte[] first, byte[] second) {
        firstBytes = first;
        secondBytes = second;
    }

    public byte[] getFirst() {
        return firstBytes;
    }

    public byte[] getSecond() {
        return secondBytes;
    }
}
