package com.obrito.plugin;

/**
 * X12 encodation: upper-case letters, digits, space and the terminators CR, '*' and '>', three
 * values to two codewords, written as each triplet fills.
 */
public final class TerminatedAlnumEncoder extends ModeLatch {

    /** Unlatch back to ASCII. */
    public static final char X12_UNLATCH = '\u00fe';

    @Override
    public int getEncodingMode() {
        return 3;
    }

    @Override
    public void encode(EncodingState state) {
        StringBuilder buffer = new StringBuilder();
        while (state.hasMoreCharacters()) {
            char c = state.getCurrentChar();
            state.position++;
            encodeChar(c, buffer);
            if ((buffer.length() % 3) == 0) {
                writeNextTriplet(state, buffer);
                int newMode = TextCompactor.chooseMode(state.getInput(), state.position, getEncodingMode());
                if (newMode != getEncodingMode()) {
                    state.setMode(0);
                    break;
                }
            }
        }
        handleEOD(state, buffer);
    }

    @Override
    public int encodeChar(char c, StringBuilder sb) {
        switch (c) {
            case '\r':
                sb.append('\0');
                break;
            case '*':
                sb.append('\1');
                break;
            case '>':
                sb.append('\2');
                break;
            case ' ':
                sb.append('\3');
                break;
            default:
                if (c >= '0' && c <= '9') {
                    sb.append((char) (c - 48 + 4));
                } else if (c >= 'A' && c <= 'Z') {
                    sb.append((char) (c - 65 + 14));
                } else {
                    TextCompactor.throwIllegalCharacter(c);
                }
                break;
        }
        return 1;
    }

    @Override
    public int getMaxEncodedLength() {
        return 1;
    }

    /**
     * Characters left over (fewer than three) go back to ASCII; the unlatch is left out only when
     * they exactly fill the symbol.
     */
    @Override
    public void handleEOD(EncodingState state, StringBuilder buffer) {
        state.updateSymbolInfo();
        int available = state.getSymbolInfo().getDataCapacity() - state.getCodewordCount();
        state.position -= buffer.length();
        if (state.getRemainingCharacters() > 1 || available > 1 || state.getRemainingCharacters() != available) {
            state.writeCodeword(X12_UNLATCH);
        }
        if (state.getNewMode() < 0) {
            state.setMode(0);
        }
    }
}
