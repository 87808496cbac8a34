package com.obrito.plugin;

/**
 * An encoded QR Code symbol: its version (1 to 10), error correction level, mask pattern and the
 * module matrix (1 dark, 0 light).
 */
public final class QrCode {

    public final int version;
    public final ErrorCorrectionLevel ecLevel;
    public final int maskPattern;
    public final BitMatrix matrix;

    public QrCode(int version, ErrorCorrectionLevel ecLevel, int maskPattern, BitMatrix matrix) {
        this.version = version;
        this.ecLevel = ecLevel;
        this.maskPattern = maskPattern;
        this.matrix = matrix;
    }

    public int getVersion() {
        return version;
    }

    public ErrorCorrectionLevel getEcLevel() {
        return ecLevel;
    }

    public int getMaskPattern() {
        return maskPattern;
    }

    public BitMatrix getMatrix() {
        return matrix;
    }
}
