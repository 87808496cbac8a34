/*
 * Writes a run of input characters as Base 256 codewords. It copies characters until
 * TextCompactor.chooseMode picks another mode, sizes the symbol for the run, and fills in the
 * length prefix. It then writes each byte randomized by its codeword position.
 */
package com.obrito.plugin;

/**
 * Base 256 encodation: the bytes as they are, behind a length field, each codeword scrambled by
 * its position (the 255-state algorithm).
 */
public final class ByteEncoder implements ModeEncoder {

    @Override
    public int getEncodingMode() {
        return 5;
    }

    @Override
    public void encode(EncodingState state) {
        StringBuilder buffer = new StringBuilder();
        buffer.append('\0'); // Length field, set below
        while (state.hasMoreCharacters()) {
            char c = state.getCurrentChar();
            buffer.append(c);
            state.position++;
            int newMode = TextCompactor.chooseMode(state.getInput(), state.position, getEncodingMode());
            // On a switch, the state's mode is set to 0 and the next character is left for the
            // following encoder.
            if (newMode != getEncodingMode()) {
                state.setMode(0);
                break;
            }
        }
        int dataCount = buffer.length() - 1;
        int lengthFieldSize = 1;
        int currentSize = state.getCodewordCount() + dataCount + lengthFieldSize;
        state.updateSymbolInfo(currentSize);
        boolean mustPad = (state.getSymbolInfo().getDataCapacity() - currentSize) > 0;
        // A field that runs to the end of the symbol needs no length.
        if (state.hasMoreCharacters() || mustPad) {
            // Example: 300 bytes give a first byte of 300/250 + 249 = 250 and an inserted second
            // byte of 300 % 250 = 50.
            if (dataCount <= 249) {
                buffer.setCharAt(0, (char) dataCount);
            } else if (dataCount <= 1555) {
                buffer.setCharAt(0, (char) ((dataCount / 250) + 249));
                buffer.insert(1, (char) (dataCount % 250));
            } else {
                throw new IllegalStateException("Message length not in valid ranges: " + dataCount);
            }
        }
        // When no length is needed, the '\0' placeholder stays in place and is still written as
        // the first codeword.
        for (int i = 0, c = buffer.length(); i < c; i++) {
            state.writeCodeword(randomize255State(buffer.charAt(i), state.getCodewordCount() + 1));
        }
    }

    private static char randomize255State(char ch, int codewordPosition) {
        // Example: at position 1 the offset is 149 % 255 + 1 = 150, so byte 65 becomes 215. Sums
        // above 255 wrap by subtracting 256.
        int pseudoRandom = ((149 * codewordPosition) % 255) + 1;
        int value = ch + pseudoRandom;
        return value <= 255 ? (char) value : (char) (value - 256);
    }
}
