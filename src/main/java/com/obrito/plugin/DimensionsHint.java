package com.obrito.plugin;

/**
 * The PDF417 symbol size a caller allows: columns and rows, each a range.
 */
public final class DimensionsHint {

    public final int minCols;
    public final int maxCols;
    public final int minRows;
    public final int maxRows;

    public DimensionsHint(int minCols, int maxCols, int minRows, int maxRows) {
        this.minCols = minCols;
        this.maxCols = maxCols;
        this.minRows = minRows;
        this.maxRows = maxRows;
    }

    /**
     * Throws unless the hint is a DimensionsHint of 1 to 30 columns and 3 to 90 rows, each range
     * in order.
     */
    public static DimensionsHint validate(Object hint) {
        if (!(hint instanceof DimensionsHint)) {
            throw new IllegalArgumentException("PDF417_DIMENSIONS must be a DimensionsHint, got " + hint);
        }
        DimensionsHint dimensions = (DimensionsHint) hint;
        if (dimensions.minCols < 1 || dimensions.maxCols > 30 || dimensions.minCols > dimensions.maxCols
                || dimensions.minRows < 3 || dimensions.maxRows > 90 || dimensions.minRows > dimensions.maxRows) {
            throw new IllegalArgumentException("Invalid PDF417 dimensions");
        }
        return dimensions;
    }
}
