package com.obrito.plugin;

/**
 * The C40-style encodations (C40, Text): each character becomes one or more values 0 to 39
 * (encodeChar), three values pack into two codewords, and at the end the leftover values are
 * written with the shifts and the unlatch the symbol's room allows. By itself this is C40 mode;
 * subclasses give their own character set.
 */
public abstract class ModeLatch implements ModeEncoder {

    /** Unlatch back to ASCII. */
    public static final char UNLATCH = '\u00fe';

    @Override
    public int getEncodingMode() {
        return 1;
    }

    /**
     * Appends the values of c to sb; returns how many were appended.
     */
    public abstract int encodeChar(char c, StringBuilder sb);

    /** The most values one character takes, outside the upper shift. */
    public abstract int getMaxEncodedLength();

    @Override
    public void encode(EncodingState state) {
        StringBuilder buffer = new StringBuilder();
        while (state.hasMoreCharacters()) {
            char c = state.getCurrentChar();
            state.position++;
            int lastCharSize = encodeChar(c, buffer);
            int unwritten = (buffer.length() / 3) * 2;
            int codewordCount = state.getCodewordCount() + unwritten;
            state.updateSymbolInfo(codewordCount);
            int available = state.getSymbolInfo().getDataCapacity() - codewordCount;

            if (!state.hasMoreCharacters()) {
                // At the end, values that would not fill the last pair go back to ASCII.
                StringBuilder removed = new StringBuilder();
                if ((buffer.length() % 3) == 2 && available != 2) {
                    lastCharSize = backtrackOneCharacter(state, buffer, removed, lastCharSize);
                }
                while ((buffer.length() % 3) == 1 && (lastCharSize > 3 || available != 1)) {
                    lastCharSize = backtrackOneCharacter(state, buffer, removed, lastCharSize);
                }
                break;
            }

            if ((buffer.length() % 3) == 0) {
                int newMode = TextCompactor.chooseMode(state.getInput(), state.position, getEncodingMode());
                if (newMode != getEncodingMode()) {
                    // Back to ASCII, which latches to the new mode.
                    state.setMode(0);
                    break;
                }
            }
        }
        handleEOD(state, buffer);
    }

    private int backtrackOneCharacter(EncodingState state, StringBuilder buffer, StringBuilder removed,
                                      int lastCharSize) {
        int count = buffer.length();
        buffer.delete(count - lastCharSize, count);
        state.position--;
        char c = state.getCurrentChar();
        lastCharSize = encodeChar(c, removed);
        state.resetSymbolInfo();
        return lastCharSize;
    }

    /**
     * Packs the first three values into two codewords: 1600 a + 40 b + c + 1.
     */
    public static void writeNextTriplet(EncodingState state, StringBuilder buffer) {
        state.writeCodewords(encodeToCodewords(buffer));
        buffer.delete(0, 3);
    }

    public static String encodeToCodewords(CharSequence sb) {
        int v = (1600 * sb.charAt(0)) + (40 * sb.charAt(1)) + sb.charAt(2) + 1;
        char cw1 = (char) (v / 256);
        char cw2 = (char) (v % 256);
        return new String(new char[]{cw1, cw2});
    }

    /**
     * Writes what is left of the values and, where the symbol has room or more input follows,
     * the unlatch.
     */
    public void handleEOD(EncodingState state, StringBuilder buffer) {
        int unwritten = (buffer.length() / 3) * 2;
        int rest = buffer.length() % 3;
        int codewordCount = state.getCodewordCount() + unwritten;
        state.updateSymbolInfo(codewordCount);
        int available = state.getSymbolInfo().getDataCapacity() - codewordCount;

        if (rest == 2) {
            buffer.append('\0'); // Shift 1 fills the last pair
            while (buffer.length() >= 3) {
                writeNextTriplet(state, buffer);
            }
            if (state.hasMoreCharacters()) {
                state.writeCodeword(UNLATCH);
            }
        } else if (available == 1 && rest == 1) {
            while (buffer.length() >= 3) {
                writeNextTriplet(state, buffer);
            }
            if (state.hasMoreCharacters()) {
                state.writeCodeword(UNLATCH);
            }
            // The last character is written again in ASCII.
            state.position--;
        } else if (rest == 0) {
            while (buffer.length() >= 3) {
                writeNextTriplet(state, buffer);
            }
            if (available > 0 || state.hasMoreCharacters()) {
                state.writeCodeword(UNLATCH);
            }
        } else {
            throw new IllegalStateException("Unexpected end of C40/Text encodation");
        }
        state.setMode(0);
    }
}
