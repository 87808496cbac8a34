package com.obrito.plugin;

/**
 * The barcode symbologies the project's own writers draw.
 */
public enum BarcodeFormat {
    /** EAN-13, drawn by Ean13Writer (and for UPC-A by UpcAWriter). */
    EAN_13,
    /** PDF417, drawn by Pdf417Writer. */
    PDF_417,
    /** QR Code, drawn by QrCodeWriter. */
    QR_CODE,
    /** UPC-A, drawn by UpcAWriter. */
    UPC_A
}
