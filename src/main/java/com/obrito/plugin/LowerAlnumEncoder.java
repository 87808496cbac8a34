package com.obrito.plugin;

/**
 * Text encodation: lower-case letters, digits and space as single values; the character values
 * are those of CompactCharEncoder.
 */
public final class LowerAlnumEncoder extends ModeLatch {

    private final CompactCharEncoder text = new CompactCharEncoder();

    @Override
    public int getEncodingMode() {
        return 2;
    }

    @Override
    public int encodeChar(char c, StringBuilder sb) {
        return text.encodeChar(c, sb);
    }

    @Override
    public int getMaxEncodedLength() {
        return text.getMaxEncodedLength();
    }
}
