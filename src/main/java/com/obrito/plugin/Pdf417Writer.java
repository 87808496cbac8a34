/*
 * Encodes text as a PDF417 barcode into a PixelMatrix. execute applies the optional hints to the
 * encoder and error-correction level, and rejects other formats with IllegalArgumentException.
 * encodeInto renders the encoder's matrix with modules six times taller than wide and gives it a
 * quarter turn when its shape does not match the requested area. It then picks the largest whole
 * module size that fits, and renderMatrix copies the set cells into an output with a quiet-zone
 * margin on every side.
 */
package com.obrito.plugin;

import java.lang.reflect.Array;
import java.nio.charset.Charset;
import java.util.Map;

public final class Pdf417Writer implements RequestExecutor {
    @Override
    public PixelMatrix execute(String contents, BarcodeFormat format, int width, int height, Map hints) {
        int quietZone;
        if (format == BarcodeFormat.PDF_417) {
            Pdf417Encoder encoder = new Pdf417Encoder();
            // Level 2 applies unless the ERROR_CORRECTION hint overrides it.
            int errorCorrectionLevel = 2;
            if (hints != null) {
                if (hints.containsKey(EncodeHintType.PDF417_COMPACT)) {
                    // Hint values go through toString, so both a Boolean and the string "true" are
                    // accepted.
                    encoder.setCompact(Boolean.valueOf(hints.get(EncodeHintType.PDF417_COMPACT).toString()).booleanValue());
                }
                if (hints.containsKey(EncodeHintType.PDF417_COMPACTION)) {
                    encoder.setCompaction(InputMode.valueOf(hints.get(EncodeHintType.PDF417_COMPACTION).toString()));
                }
                if (hints.containsKey(EncodeHintType.PDF417_DIMENSIONS)) {
                    // DimensionsHint.validate receives the raw hint value before its limits reach
                    // the encoder.
                    DimensionsHint dimensions = DimensionsHint.validate(hints.get(EncodeHintType.PDF417_DIMENSIONS));
                    encoder.setDimensions(dimensions.maxCols, dimensions.minCols, dimensions.maxRows, dimensions.minRows);
                }
                if (hints.containsKey(EncodeHintType.MARGIN)) {
                    quietZone = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
                } else {
                    // Without a MARGIN hint, no quiet zone is added.
                    quietZone = 0;
                }
                if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                    errorCorrectionLevel = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
                }
                if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
                    encoder.setEncoding(Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString()));
                }
            } else {
                quietZone = 0;
            }
            return encodeInto(encoder, contents, errorCorrectionLevel, width, height, quietZone);
        }
        throw new IllegalArgumentException("Can only encode PDF_417, but got " + format);
    }

    public static PixelMatrix encodeInto(Pdf417Encoder writer, String contents, int errorCorrectionLevel, int width, int height, int quietZone) {
        boolean matrixTaller;
        writer.encode(contents, errorCorrectionLevel);
        byte[][] originalScale = writer.getBarcodeMatrix().getScaledMatrix(1, 6);
        boolean rotated = height > width;
        // matrixTaller is true when there are more rows than columns per row.
        if (originalScale[0].length < originalScale.length) {
            matrixTaller = true;
        } else {
            matrixTaller = false;
        }
        // Rotate when the barcode orientation does not match the requested area
        if (matrixTaller ^ rotated) {
            // Example: with 10 rows of 100 columns and a 200 wide, 400 high request, rotated is
            // true and matrixTaller false, so the XOR rotates the matrix to 100 rows of 10.
            originalScale = rotateMatrix(originalScale);
            // Records that the rescaled matrix below needs the same turn.
            rotated = true;
        } else {
            rotated = false;
        }
        // The smaller of the two fits is used. In the example, 200/10 = 20 and 400/100 = 4, so the
        // module size is 4.
        int moduleWidth = width / originalScale[0].length;
        int moduleHeight = height / originalScale.length;
        if (moduleWidth >= moduleHeight) {
            moduleWidth = moduleHeight;
        }
        // At 1 or below, including 0 when the area is smaller than the matrix, the unscaled and
        // possibly rotated matrix is rendered.
        if (moduleWidth <= 1) {
            return renderMatrix(originalScale, quietZone);
        }
        // Rescaled from the encoder's unrotated matrix, hence the second rotation below when
        // rotated is set.
        byte[][] scaledMatrix = writer.getBarcodeMatrix().getScaledMatrix(moduleWidth, moduleWidth * 6);
        if (rotated) {
            return renderMatrix(rotateMatrix(scaledMatrix), quietZone);
        }
        return renderMatrix(scaledMatrix, quietZone);
    }

    public static byte[][] rotateMatrix(byte[][] matrix) {
        // Dimensions are swapped: an r by c input becomes c by r.
        byte[][] rotated = (byte[][]) Array.newInstance(Byte.TYPE, new int[]{matrix[0].length, matrix.length});
        for (int ii = 0; ii < matrix.length; ii++) {
            int inverseII = (matrix.length - ii) - 1;
            for (int jj = 0; jj < matrix[0].length; jj++) {
                // Cell (ii, jj) moves to (jj, r-1-ii), a clockwise quarter turn; in a 2 by 3
                // input, cell (0,0) lands at (0,1).
                rotated[jj][inverseII] = matrix[ii][jj];
            }
        }
        return rotated;
    }

    public static PixelMatrix renderMatrix(byte[][] matrix, int quietZone) {
        int margin = quietZone * 2;
        PixelMatrix output = new PixelMatrix(matrix[0].length + margin, matrix.length + margin);
        output.clear();
        // Rows are written bottom-up, so input row 0 sits just above the bottom margin and the
        // last row just below the top margin.
        int yy = (output.getHeight() - quietZone) - 1;
        for (int ii = 0; ii < matrix.length; ii++) {
            for (int jj = 0; jj < matrix[0].length; jj++) {
                if (matrix[ii][jj] == 1) {
                    output.set(jj + quietZone, yy);
                }
            }
            yy--;
        }
        return output;
    }
}
