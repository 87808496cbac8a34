/*
 * Maps one character to C40 values, appends them to sb and returns how many it added. Space,
 * digits and capitals take one value, and other ASCII characters take a shift value plus one more.
 * Characters above 127 take a Shift 2 and upper shift pair, followed by their value minus 128
 * encoded again.
 */
package com.obrito.plugin;

/**
 * C40 encodation: upper-case letters, digits and space as single values, the rest through the
 * shift sets.
 */
public final class UpperAlnumEncoder extends ModeLatch {

    @Override
    public int encodeChar(char c, StringBuilder sb) {
        if (c == ' ') {
            sb.append('\3');
            return 1;
        }
        if (c >= '0' && c <= '9') {
            // Digits map to 4 through 13, e.g. '7' (55) gives 55 - 48 + 4 = 11; capitals follow
            // from 14, so 'A' gives 14 and 'Z' gives 39.
            sb.append((char) (c - 48 + 4));
            return 1;
        }
        if (c >= 'A' && c <= 'Z') {
            sb.append((char) (c - 65 + 14));
            return 1;
        }
        if (c < ' ') {
            sb.append('\0'); // Shift 1 set
            sb.append(c);
            return 2;
        }
        if (c <= '/') {
            sb.append('\1'); // Shift 2 set
            sb.append((char) (c - 33));
            return 2;
        }
        if (c <= '@') {
            sb.append('\1');
            sb.append((char) (c - 58 + 15));
            return 2;
        }
        if (c <= '_') {
            sb.append('\1');
            sb.append((char) (c - 91 + 22));
            return 2;
        }
        if (c <= 127) {
            sb.append('\2'); // Shift 3 set
            sb.append((char) (c - 96));
            return 2;
        }
        sb.append("\1\u001e"); // Shift 2, upper shift
        int len = 2;
        len += encodeChar((char) (c - 128), sb);
        return len;
    }

    @Override
    public int getMaxEncodedLength() {
        return 2;
    }
}
