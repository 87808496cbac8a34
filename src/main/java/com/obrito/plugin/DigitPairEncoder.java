/*
 * Encodes the text at the shared EncodingState's current position while in mode 0, appending
 * codewords and moving the position forward. Two leading digits become one codeword. When
 * TextCompactor.chooseMode picks another mode, a marker codeword is written and the context is
 * switched with setMode, without consuming input. Any other character becomes one codeword, or two
 * when it is extended Latin.
 */
package com.obrito.plugin;

public final class DigitPairEncoder implements ResultCallback2 {

    public int getModeId() { return 0; }

    // Packs two leading digits into one codeword; otherwise latches to another mode
    // or emits the current character as a single codeword.
    @Override
    public void onResult(EncodingState context) {
        int digitCounts = TextCompactor.countLeadingDigits(context.getInput(), context.position);
        // A pair is needed because combineDigits reads position and position + 1; one lone digit
        // falls through to the single-character path.
        if (digitCounts >= 2) {
            context.appendCodeword(combineDigits(
                    context.getInput().charAt(context.position),
                    context.getInput().charAt(context.position + 1)));
            context.position += 2;
        } else {
            int c = context.getCurrentChar();
            int newMode = TextCompactor.chooseMode(context.getInput(), context.position, getModeId());
            // A mode switch leaves position unchanged, so the same character is encoded again by
            // the handler of the new mode.
            if (newMode != getModeId()) {
                switch (newMode) {
                    case 1:
                        context.appendCodeword('\u00e6');
                        context.setMode(1);
                        break;
                    case 2:
                        context.appendCodeword('\u00ef');
                        context.setMode(2);
                        break;
                    case 3:
                        context.appendCodeword('\u00ee');
                        context.setMode(3);
                        break;
                    case 4:
                        context.appendCodeword('\u00f0');
                        context.setMode(4);
                        break;
                    case 5:
                        context.appendCodeword('\u00e7');
                        context.setMode(5);
                        break;
                    default:
                        throw new IllegalStateException("Illegal mode: " + newMode);
                }
            } else if (TextCompactor.isExtendedLatin((char) c)) {
                // For extended Latin a prefix codeword is written, then the character shifted down
                // by 127; for example, 200 becomes 73.
                context.appendCodeword('\u00eb');
                context.appendCodeword((char) (c - 127));
                context.position++;
            } else {
                // Plain characters are shifted up by one, so 'A' (65) is written as 66.
                context.appendCodeword((char) (c + 1));
                context.position++;
            }
        }
    }

    // Packs two digit characters into a single codeword offset by 130
    public static char combineDigits(char digits1, char digits2) {
        if (!TextCompactor.isDigit(digits1) || !TextCompactor.isDigit(digits2)) {
            throw new IllegalArgumentException("not digits: " + digits1 + digits2);
        }
        // For example, '4' and '7' give 4 * 10 + 7 + 130 = 177. Pairs therefore span 130 to 229.
        return (char) ((digits1 - '0') * 10 + (digits2 - '0') + 130);
    }

}
