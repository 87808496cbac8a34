/*
 * Encodes UPC-A barcodes by converting the digits to an EAN-13 string and delegating to an
 * Ean13Writer.
 */
package com.obrito.plugin;

import java.util.Map;

public final class UpcAWriter implements RequestExecutor {


    public final Ean13Writer ean13Writer = new Ean13Writer();

    @Override
    public BarcodeMatrix execute(String contents, BarcodeFormat format, int width, int height, Map hints) {
        if (format != BarcodeFormat.UPC_A) {
            throw new IllegalArgumentException("Can only encode UPC-A, but got " + format);
        }
        return ean13Writer.execute(toEAN13String(contents), BarcodeFormat.EAN_13, width, height, hints);
    }

    public static String toEAN13String(String contents) {
        int length = contents.length();
        switch (length) {
            case 11:
                int sum = 0;
                for (int i = 0; i < 11; i++) {
                    // Weights alternate 3,1 from index 0. Example "03600029145": even-index digits
                    // sum to 14, times 3 is 42; odd-index digits sum to 16; total 58, so the check
                    // digit is (1000 - 58) % 10 = 2. The sum is at most 207, so the subtraction
                    // stays positive.
                    sum += (contents.charAt(i) - '0') * ((i % 2 == 0) ? 3 : 1);
                }
                contents += (1000 - sum) % 10;
                break;
            case 12:
                break;
            default:
                throw new IllegalArgumentException("Requested contents should be 11 or 12 digits long, but got " + contents.length());
        }
        // A leading zero turns the 12 UPC-A digits into EAN-13, e.g. "0036000291452".
        return '0' + contents;
    }
}
