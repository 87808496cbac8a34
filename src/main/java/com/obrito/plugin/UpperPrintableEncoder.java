/*
 * Encodes input into the shared EncodingState in EDIFACT mode (4). encode packs every four 6-bit
 * values into three codewords, then asks TextCompactor.chooseMode whether to switch, dropping to
 * ASCII (mode 0) if so. The unlatch and any leftover values go to handleEOD, which either writes
 * them or leaves the last characters to the ASCII encoder; it ends in mode 0 on every path.
 */
package com.obrito.plugin;

/**
 * EDIFACT encodation: the printable characters ' ' to '^' as 6-bit values, four to three
 * codewords, ending with the unlatch value 31 unless the symbol is full.
 */
public final class UpperPrintableEncoder implements ModeEncoder {

    @Override
    public int getEncodingMode() {
        return 4;
    }

    @Override
    public void encode(EncodingState state) {
        StringBuilder buffer = new StringBuilder();
        while (state.hasMoreCharacters()) {
            char c = state.getCurrentChar();
            encodeChar(c, buffer);
            state.position++;
            if (buffer.length() >= 4) {
                state.writeCodewords(encodeToCodewords(buffer));
                buffer.delete(0, 4);
                int newMode = TextCompactor.chooseMode(state.getInput(), state.position, getEncodingMode());
                if (newMode != getEncodingMode()) {
                    state.setMode(0);
                    break;
                }
            }
        }
        // The unlatch always joins the leftover, so handleEOD sees one to four values: up to three
        // pending characters plus 31.
        buffer.append((char) 31); // Unlatch
        handleEOD(state, buffer);
    }

    private static void handleEOD(EncodingState state, CharSequence buffer) {
        try {
            int count = buffer.length();
            if (count == 0) {
                return;
            }
            if (count == 1) {
                // Only the unlatch is left: it is not needed when the rest fits in ASCII.
                state.updateSymbolInfo();
                int available = state.getSymbolInfo().getDataCapacity() - state.getCodewordCount();
                int remaining = state.getRemainingCharacters();
                if (remaining > available) {
                    state.updateSymbolInfo(state.getCodewordCount() + 1);
                    available = state.getSymbolInfo().getDataCapacity() - state.getCodewordCount();
                }
                // With only the unlatch left, it is dropped when the remaining input fits the free
                // space and that space is at most two codewords, after first growing the symbol by
                // one codeword if needed.
                if (remaining <= available && available <= 2) {
                    return;
                }
            }
            if (count > 4) {
                throw new IllegalStateException("Count must not exceed 4");
            }
            int restChars = count - 1;
            String encoded = encodeToCodewords(buffer);
            boolean endOfSymbolReached = !state.hasMoreCharacters();
            boolean restInAscii = endOfSymbolReached && restChars <= 2;

            // One or two leftover characters at the end of input can go out as ASCII; if reserving
            // them still leaves three or more codewords free, the EDIFACT group is written
            // instead.
            if (restChars <= 2) {
                state.updateSymbolInfo(state.getCodewordCount() + restChars);
                int available = state.getSymbolInfo().getDataCapacity() - state.getCodewordCount();
                if (available >= 3) {
                    restInAscii = false;
                    state.updateSymbolInfo(state.getCodewordCount() + encoded.length());
                }
            }

            if (restInAscii) {
                state.resetSymbolInfo();
                // Moving position back by restChars makes the next encoder read those characters
                // again.
                state.position -= restChars;
            } else {
                state.writeCodewords(encoded);
            }
        } finally {
            state.setMode(0);
        }
    }

    private static void encodeChar(char c, StringBuilder sb) {
        if (c >= ' ' && c <= '?') {
            sb.append(c);
        } else if (c >= '@' && c <= '^') {
            // Characters '@' to '^' drop to 0 through 30, e.g. 'A' (65) gives 1; ' ' to '?'
            // already fit six bits as 32 through 63.
            sb.append((char) (c - 64));
        } else {
            TextCompactor.throwIllegalCharacter(c);
        }
    }

    /**
     * Packs up to four 6-bit values into up to three codewords.
     */
    private static String encodeToCodewords(CharSequence sb) {
        int len = sb.length();
        if (len == 0) {
            throw new IllegalStateException("StringBuilder must not be empty");
        }
        char c1 = sb.charAt(0);
        char c2 = len >= 2 ? sb.charAt(1) : 0;
        char c3 = len >= 3 ? sb.charAt(2) : 0;
        char c4 = len >= 4 ? sb.charAt(3) : 0;

        // Example: values 1, 2, 3, 4 give v = 270532, bits 000001 000010 000011 000100, split into
        // codewords 4, 32 and 196; one, two or three values emit that many codewords, four emit
        // three.
        int v = (c1 << 18) + (c2 << 12) + (c3 << 6) + c4;
        char cw1 = (char) ((v >> 16) & 255);
        char cw2 = (char) ((v >> 8) & 255);
        char cw3 = (char) (v & 255);
        StringBuilder res = new StringBuilder(3);
        res.append(cw1);
        if (len >= 2) {
            res.append(cw2);
        }
        if (len >= 3) {
            res.append(cw3);
        }
        return res.toString();
    }
}
