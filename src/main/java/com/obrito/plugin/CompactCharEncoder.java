/*
 * Turns one character into one or more code values appended to the builder and returns how many
 * were appended. Space, digits and lowercase letters take a single value; other ASCII characters
 * take a prefix value of 0, 1 or 2 followed by an offset, and characters from 128 up take a
 * two-value prefix followed by the encoding of the character minus 128.
 */
package com.obrito.plugin;

/** Encodes a character into shifted code values. */
public final class CompactCharEncoder extends ModeLatch {

    @Override
    public int encodeChar(
            char c,
            StringBuilder sb) {
        if (c == ' ') {
            sb.append('\3');
            return 1;
        } else if (c >= '0' && c <= '9') {
            // '0' (48) becomes 4 and '9' becomes 13.
            sb.append((char) (c - 44));
            return 1;
        } else if (c >= 'a' && c <= 'z') {
            // 'a' (97) becomes 14 and 'z' becomes 39.
            sb.append((char) (c - 83));
            return 1;
        } else if (c >= 0 && c <= 31) {
            // control character (0x00 - 0x1F)
            sb.append('\0');
            sb.append(c);
            return 2;
        } else if (c >= 33 && c <= 47) {
            // punctuation - !"#$%&'()*+,-./
            sb.append('\1');
            sb.append((char)(c - 33));
            return 2;
        } else if (c >= 58 && c <= 64) {
            // punctuation - :;<=>?@
            sb.append('\1');
            // ':' (58) becomes 15, continuing after the 0 to 14 used for codes 33 to 47.
            sb.append((char)(c - 43));
            return 2;
        } else if (c >= 91 && c <= 95) {
            // punctuation - [\]^_
            sb.append('\1');
            sb.append((char)(c - 69));
            return 2;
        } else if (c == 96) {
            // punctuation - `
            sb.append('\2');
            sb.append((char)(c - 96));
            return 2;
        } else if (c >= 65 && c <= 90) {
            // uppercase - A-Z
            sb.append('\2');
            sb.append((char)(c - 64));
            return 2;
        } else if (c >= 123 && c <= 127) {
            // punctuation - {|}~ DEL
            sb.append('\2');
            sb.append((char)(c - 96));
            return 2;
        } else if (c >= 128) {
            // extended character: prefix, then the character minus 128
            sb.append("\1\36");
            int len = 2;
            // The count adds the two prefix values to the nested result, e.g. char 200 encodes 72
            // ('H') after the prefix, giving 4; a character of 256 or more recurses again.
            len += encodeChar((char) (c - 128), sb);
            return len;
        } else {
            TextCompactor.throwIllegalCharacter(c);
            return -1;
        }
    }

    @Override
    public int getMaxEncodedLength() {
        return 2;
    }
}
