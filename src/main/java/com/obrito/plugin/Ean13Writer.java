package com.obrito.plugin;

import java.util.Map;

/**
 * Draws EAN-13 barcodes: start guard, six left digits in L or G patterns chosen by the first
 * digit, the middle guard, six right digits, end guard.
 */
public final class Ean13Writer {

    /** Module count of a symbol: 3 + 6 * 7 + 5 + 6 * 7 + 3. */
    public static final int CODE_WIDTH = 95;

    /** Quiet zone on each side, in modules. */
    public static final int DEFAULT_MARGIN = 9;

    /**
     * For each first digit, which of the six left digits use the G (mirrored) patterns: bit 5 is
     * the second digit, bit 0 the seventh.
     */
    public static final int[] FIRST_DIGIT_ENCODINGS = {
            0x00, 0x0B, 0x0D, 0x0E, 0x13, 0x19, 0x1C, 0x15, 0x16, 0x1A
    };

    /**
     * contents is 12 digits (the check digit is added) or 13 digits (the check digit is checked).
     */
    public BarcodeMatrix execute(String contents, BarcodeFormat format, int width, int height, Map hints) {
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }
        if (format != BarcodeFormat.EAN_13) {
            throw new IllegalArgumentException("Can only encode EAN_13, but got " + format);
        }
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Negative size is not allowed. Input: " + width + 'x' + height);
        }
        int margin = DEFAULT_MARGIN;
        if (hints != null && hints.containsKey(EncodeHintType.MARGIN)) {
            margin = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
        }
        return render(encode(contents), width, height, margin);
    }

    public static boolean[] encode(String contents) {
        for (int i = 0; i < contents.length(); i++) {
            if (!Character.isDigit(contents.charAt(i))) {
                throw new IllegalArgumentException("Input should only contain digits 0-9");
            }
        }
        switch (contents.length()) {
            case 12:
                contents += checksum(contents);
                break;
            case 13:
                if (checksum(contents.substring(0, 12)) != contents.charAt(12) - '0') {
                    throw new IllegalArgumentException("Contents do not pass checksum");
                }
                break;
            default:
                throw new IllegalArgumentException("Requested contents should be 12 or 13 digits long, but got " + contents.length());
        }

        int parities = FIRST_DIGIT_ENCODINGS[contents.charAt(0) - '0'];
        boolean[] result = new boolean[CODE_WIDTH];
        int pos = appendPattern(result, 0, BarcodeSymbolTable.START_PATTERN, true);
        for (int i = 1; i <= 6; i++) {
            int digit = contents.charAt(i) - '0';
            if (((parities >> (6 - i)) & 1) == 1) {
                digit += 10;
            }
            pos += appendPattern(result, pos, BarcodeSymbolTable.L_AND_G_PATTERNS[digit], false);
        }
        pos += appendPattern(result, pos, BarcodeSymbolTable.MIDDLE_PATTERN, false);
        for (int i = 7; i <= 12; i++) {
            int digit = contents.charAt(i) - '0';
            pos += appendPattern(result, pos, BarcodeSymbolTable.L_PATTERNS[digit], true);
        }
        appendPattern(result, pos, BarcodeSymbolTable.START_PATTERN, true);
        return result;
    }

    /**
     * The EAN check digit of 12 digits: weights 1 and 3 from the left.
     */
    public static int checksum(String twelveDigits) {
        int sum = 0;
        for (int i = 0; i < 12; i++) {
            sum += (twelveDigits.charAt(i) - '0') * ((i % 2 == 0) ? 1 : 3);
        }
        return (10 - sum % 10) % 10;
    }

    /**
     * Writes the widths as alternating runs starting with startColor; returns the modules written.
     */
    public static int appendPattern(boolean[] target, int pos, int[] pattern, boolean startColor) {
        boolean color = startColor;
        int written = 0;
        for (int len : pattern) {
            for (int j = 0; j < len; j++) {
                target[pos++] = color;
            }
            written += len;
            color = !color;
        }
        return written;
    }

    /**
     * Scales the modules to the widest whole multiple that fits, centred, bars full height.
     */
    public static BarcodeMatrix render(boolean[] code, int width, int height, int margin) {
        int fullWidth = code.length + margin * 2;
        int outputWidth = Math.max(width, fullWidth);
        int outputHeight = Math.max(1, height);
        int multiple = outputWidth / fullWidth;
        int leftPadding = (outputWidth - code.length * multiple) / 2;
        BarcodeMatrix output = new BarcodeMatrix(outputHeight, outputWidth);
        for (int inputX = 0, outputX = leftPadding; inputX < code.length; inputX++, outputX += multiple) {
            if (code[inputX]) {
                output.setRegion(outputX, 0, multiple, outputHeight);
            }
        }
        return output;
    }
}
