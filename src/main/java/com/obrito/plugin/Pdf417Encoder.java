package com.obrito.plugin;

import com.google.zxing.WriterException;
import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.pdf417.encoder.PDF417;

import java.nio.charset.Charset;

/**
 * The PDF417 symbol for Pdf417Writer: compaction, error correction and the bar patterns of each
 * codeword come from the zxing library's PDF417 encoder; the symbol is handed back as this
 * project's BarcodeMatrix, one module row per symbol row.
 */
public final class Pdf417Encoder {

    private final PDF417 pdf417 = new PDF417();
    private BarcodeMatrix barcodeMatrix;

    public void setCompact(boolean compact) {
        pdf417.setCompact(compact);
    }

    public void setCompaction(InputMode mode) {
        pdf417.setCompaction(Compaction.valueOf(mode.name()));
    }

    public void setEncoding(Charset encoding) {
        pdf417.setEncoding(encoding);
    }

    public void setDimensions(int maxCols, int minCols, int maxRows, int minRows) {
        pdf417.setDimensions(maxCols, minCols, maxRows, minRows);
    }

    /** Encodes the text at the error correction level (0 to 8); text it cannot hold throws. */
    public void encode(String contents, int errorCorrectionLevel) {
        try {
            pdf417.generateBarcodeLogic(contents, errorCorrectionLevel);
        } catch (WriterException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        byte[][] modules = pdf417.getBarcodeMatrix().getScaledMatrix(1, 1);
        barcodeMatrix = new BarcodeMatrix(modules.length, modules[0].length);
        for (int y = 0; y < modules.length; y++) {
            for (int x = 0; x < modules[y].length; x++) {
                if (modules[y][x] == 1) {
                    barcodeMatrix.set(x, y);
                }
            }
        }
    }

    public BarcodeMatrix getBarcodeMatrix() {
        return barcodeMatrix;
    }
}
