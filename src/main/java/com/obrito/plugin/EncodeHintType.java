package com.obrito.plugin;

/**
 * Keys of the optional hints map given to a barcode writer.
 */
public enum EncodeHintType {
    /** Character set name of the contents, e.g. "UTF-8". */
    CHARACTER_SET,
    /** QR: an ErrorCorrectionLevel name; PDF417: a level 0 to 8. */
    ERROR_CORRECTION,
    /** Quiet zone around the code, in modules. */
    MARGIN,
    /** PDF417: "true" for the compact symbol. */
    PDF417_COMPACT,
    /** PDF417: an InputMode name. */
    PDF417_COMPACTION,
    /** PDF417: a DimensionsHint of the allowed rows and columns. */
    PDF417_DIMENSIONS
}
