package com.obrito.plugin;

import java.nio.charset.StandardCharsets;

/**
 * The running state of a Data Matrix text encoding (TextCompactor): the message, the position in
 * it, the codewords written so far, the mode the current encoder asks to change to, and the
 * symbol size that holds the codewords.
 */
public final class EncodingState {

    public final String input;
    public EncodeHint shape = EncodeHint.FORCE_NONE;
    public SizeLimit minSize;
    public SizeLimit maxSize;
    public final StringBuilder codewords;
    public int position;
    public int newMode = -1;
    public BaseSizeSpec symbolInfo;
    public int trailingSkip;

    /**
     * Only ISO-8859-1 text can be encoded.
     */
    public EncodingState(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        StringBuilder sb = new StringBuilder(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            char c = (char) (bytes[i] & 0xff);
            if (c == '?' && text.charAt(i) != '?') {
                throw new IllegalArgumentException("Message contains characters outside ISO-8859-1 encoding.");
            }
            sb.append(c);
        }
        this.input = sb.toString();
        this.codewords = new StringBuilder(text.length());
    }

    public void setHint(EncodeHint hint) {
        this.shape = hint != null ? hint : EncodeHint.FORCE_NONE;
    }

    public void setSizeLimits(SizeLimit minSize, SizeLimit maxSize) {
        this.minSize = minSize;
        this.maxSize = maxSize;
    }

    public String getInput() {
        return input;
    }

    /** Characters at the end (a macro's trailer) that are not encoded. */
    public void setTrailingSkip(int count) {
        this.trailingSkip = count;
    }

    public char getCurrentChar() {
        return input.charAt(position);
    }

    public char getCurrent() {
        return input.charAt(position);
    }

    public StringBuilder getCodewords() {
        return codewords;
    }

    public void writeCodewords(String values) {
        codewords.append(values);
    }

    public void writeCodeword(char value) {
        codewords.append(value);
    }

    public void appendCodeword(char value) {
        writeCodeword(value);
    }

    public int getCodewordCount() {
        return codewords.length();
    }

    /** The mode an encoder asked to switch to, or -1. */
    public int getNewMode() {
        return newMode;
    }

    public void setMode(int mode) {
        this.newMode = mode;
    }

    public void resetNewMode() {
        this.newMode = -1;
    }

    public boolean hasMoreCharacters() {
        return position < getTotalMessageCharCount();
    }

    public int getTotalMessageCharCount() {
        return input.length() - trailingSkip;
    }

    public int getRemainingCharacters() {
        return getTotalMessageCharCount() - position;
    }

    public BaseSizeSpec getSymbolInfo() {
        return symbolInfo;
    }

    public void updateSymbolInfo() {
        updateSymbolInfo(getCodewordCount());
    }

    /**
     * Moves to the smallest symbol holding length codewords when the current one does not.
     */
    public void updateSymbolInfo(int length) {
        if (symbolInfo == null || length > symbolInfo.getDataCapacity()) {
            symbolInfo = BaseSizeSpec.lookup(length, shape, minSize, maxSize, true);
        }
    }

    public void resetSymbolInfo() {
        symbolInfo = null;
    }
}
