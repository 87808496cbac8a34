/*
 * Turns a code string and a type name into a black-on-white bitmap for this image view. setBarcode
 * resolves the name with formatOf, stores the text and format in the public fields, and renders at
 * the current size; onSizeChanged renders again from the same fields, so both paths share that
 * state. render settles a size, has encode pick the matching writer to build a PixelMatrix, and
 * toBitmap turns that matrix into pixels. An exception from a writer is logged and clears the
 * image instead of reaching the caller.
 */
package com.obrito.plugin.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.obrito.plugin.BarcodeFormat;
import com.obrito.plugin.Ean13Writer;
import com.obrito.plugin.Pdf417Writer;
import com.obrito.plugin.PixelMatrix;
import com.obrito.plugin.QrCodeWriter;
import com.obrito.plugin.UpcAWriter;
import com.obrito.plugin.utility.SypiLog;

import java.util.Locale;

/**
 * Shows a code as a barcode drawn by the project's own writers: "qr", "pdf417", "upc" (UPC-A) and
 * "ean13". The barcode is drawn again at the view's size whenever that changes; a type with no
 * writer, or contents the symbology cannot hold, leaves the view empty.
 */
public class BarcodeImageView extends AppCompatImageView {

    /** Size used before the view is laid out. */
    public static final int DEFAULT_WIDTH = 600;
    /**
     * Fallback height for the wide formats; a QR code falls back to DEFAULT_WIDTH on both sides,
     * so 600x600 against 600x200 for the others.
     */
    public static final int DEFAULT_HEIGHT = 200;

    /**
     * render reads these two fields; writing them directly redraws nothing until render runs or
     * the size changes.
     */
    public String data;
    public BarcodeFormat format;

    public BarcodeImageView(Context context) {
        super(context);
        init();
    }

    public BarcodeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BarcodeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setScaleType(ScaleType.FIT_CENTER);
        setAdjustViewBounds(true);
        setBackgroundColor(Color.WHITE);
    }

    /**
     * The writer's format for a configured type name (case ignored), or null when the project has
     * no writer for it.
     */
    public static BarcodeFormat formatOf(String type) {
        if (TextUtils.isEmpty(type)) {
            return null;
        }
        // Locale.US keeps the lowercasing independent of the device language, so "QR" and "Ean13"
        // match their cases everywhere.
        switch (type.toLowerCase(Locale.US)) {
            case "qr":
            case "qr_code":
                return BarcodeFormat.QR_CODE;
            case "pdf417":
            case "pdf_417":
                return BarcodeFormat.PDF_417;
            case "upc":
            case "upca":
            case "upc_a":
                return BarcodeFormat.UPC_A;
            case "ean13":
            case "ean_13":
                return BarcodeFormat.EAN_13;
            default:
                return null;
        }
    }

    public void setBarcode(String data, String type) {
        this.data = data;
        this.format = formatOf(type);
        // Before layout getWidth and getHeight are 0, so this first render uses the default size
        // and onSizeChanged later redraws at the real size.
        render(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Redraws only on a real change, so a layout pass with the same size does not encode
        // again.
        if (w != oldw || h != oldh) {
            render(w, h);
        }
    }

    public void render(int width, int height) {
        // Empty text or an unknown type clears any earlier barcode rather than leaving it on
        // screen.
        if (TextUtils.isEmpty(data) || format == null) {
            setImageBitmap(null);
            return;
        }
        if (width <= 0 || height <= 0) {
            width = DEFAULT_WIDTH;
            height = format == BarcodeFormat.QR_CODE ? DEFAULT_WIDTH : DEFAULT_HEIGHT;
        }
        if (format == BarcodeFormat.QR_CODE) {
            // A QR symbol is square: 800x300 becomes 300x300, and FIT_CENTER centres it in the
            // view.
            width = height = Math.min(width, height);
        }
        try {
            setImageBitmap(toBitmap(encode(data, format, width, height)));
        } catch (Exception e) {
            SypiLog.logStackTrace(e);
            setImageBitmap(null);
        }
    }

    public static PixelMatrix encode(String data, BarcodeFormat format, int width, int height) throws Exception {
        switch (format) {
            case QR_CODE:
                return new QrCodeWriter().execute(data, format, width, height, null);
            case PDF_417:
                return new Pdf417Writer().execute(data, format, width, height, null);
            case UPC_A:
                return new UpcAWriter().execute(data, format, width, height, null);
            // Covers EAN_13; formatOf never yields a constant beyond the four handled here.
            default:
                return new Ean13Writer().execute(data, format, width, height, null);
        }
    }

    /**
     * Black for set pixels on white.
     */
    public static Bitmap toBitmap(PixelMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // Row-major, one colour per pixel: pixel (x, y) sits at y * width + x.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals the width because the array has no padding between rows.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
