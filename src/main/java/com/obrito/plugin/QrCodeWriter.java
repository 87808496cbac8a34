/*
 * Encodes text as a QR code into a PixelMatrix at least as large as requested. execute rejects
 * empty text, other formats and negative sizes. It reads the error-correction level (default L)
 * and quiet zone (default 4) from the hints and passes QrEncoder's result to renderMatrix.
 * renderMatrix scales each module by the largest whole factor that fits both sides and centers the
 * code.
 */
package com.obrito.plugin;

import java.util.Map;

public final class QrCodeWriter implements RequestExecutor {
    @Override
    public PixelMatrix execute(String contents, BarcodeFormat format, int width, int height, Map hints) throws PlugInException2 {
        int quietZone;
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        } else if (format == BarcodeFormat.QR_CODE) {
            quietZone = 4;
            // A width or height of 0 is allowed; renderMatrix then grows the output to the code's
            // own size plus quiet zone.
            if (width < 0 || height < 0) {
                throw new IllegalArgumentException("Requested dimensions are too small: " + width + "x" + height);
            }
            ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;
            if (hints != null) {
                if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                    // The hint must name an ErrorCorrectionLevel constant; valueOf throws
                    // IllegalArgumentException otherwise.
                    errorCorrectionLevel = ErrorCorrectionLevel.valueOf(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
                }
                if (hints.containsKey(EncodeHintType.MARGIN)) {
                    quietZone = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
                }
            }
            return renderMatrix(QrEncoder.encode(contents, errorCorrectionLevel, hints), width, height, quietZone);
        } else {
            throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
        }
    }

    public static PixelMatrix renderMatrix(QrCode input, int width, int height, int quietZone) {
        BitMatrix matrix = input.getMatrix();
        if (matrix != null) {
            int inputWidth = matrix.getWidth();
            int inputHeight = matrix.getHeight();
            int qrWidth = inputWidth + (quietZone * 2);
            int qrHeight = inputHeight + (quietZone * 2);
            int outputWidth = Math.max(width, qrWidth);
            int outputHeight = Math.max(height, qrHeight);
            // Example: a 21-module code with quiet zone 4 needs 29. For a 200 by 200 request the
            // factor is 200/29 = 6, so the code spans 126 pixels.
            int multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight);
            int moduleSize = multiple;
            // Centering uses the code without its quiet zone, so the margin appears as blank
            // border: (200 - 126)/2 = 37 in the example.
            int yy = (outputHeight - (inputHeight * multiple)) / 2;
            PixelMatrix output = new PixelMatrix(outputWidth, outputHeight);
            for (int inputY = 0; inputY < inputHeight; inputY++) {
                int outputX = (outputWidth - (inputWidth * moduleSize)) / 2;
                for (int inputX = 0; inputX < inputWidth; inputX++) {
                    if (matrix.getValue(inputX, inputY) == 1) {
                        output.setRegion(outputX, yy, moduleSize, moduleSize);
                    }
                    outputX += moduleSize;
                }
                yy += moduleSize;
            }
            return output;
        }
        // A QrCode with no matrix gives IllegalStateException.
        throw new IllegalStateException();
    }
}
