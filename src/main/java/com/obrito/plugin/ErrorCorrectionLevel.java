/*
 * Four levels, each holding a bits value; LOOKUP_ORDER turns a bits value back into its level,
 * e.g. LOOKUP_ORDER[3] is Q.
 */
package com.obrito.plugin;

public enum ErrorCorrectionLevel {

    L(1),
    M(0),
    Q(3),
    H(2);

    // Indexed by each level's bits value.
    public static final ErrorCorrectionLevel[] LOOKUP_ORDER = {M, L, H, Q};
    public static ErrorCorrectionLevel[] getAllLevels() {
        return new ErrorCorrectionLevel[] {L, M, Q, H};
    }

    public final int bits;

    ErrorCorrectionLevel(int bits) {
        this.bits = bits;
    }

    public int getBits() {
        return bits;
    }
}
