/*
 * Describes each Data Matrix symbol size by its codeword counts and region layout, and picks one
 * for a message. lookup walks the static SIZES table in order, filters entries by shape hint and
 * size limits, and returns the first entry whose data capacity fits. The symbol dimensions it
 * compares come from getSymbolWidth and getSymbolHeight, which depend on how dataRegions splits
 * into a grid. Encoders then read the interleaving layout through getColumnCount, getItemWidth and
 * getErrorLengthForBlock.
 */
package com.obrito.plugin;

/**
 * One Data Matrix symbol size: how many data and error correction codewords it holds, the size
 * of its data regions and how many regions it has. lookup gives the smallest size that holds a
 * message.
 */
public class BaseSizeSpec {

    /**
     * lookup returns the first entry that fits, so the order here matters: data capacity never
     * falls from one listed entry to the next. For example, the first entry holds 3 data and 5
     * error codewords in one 8x8 region, which gives a 10x10 symbol.
     */
    public static final BaseSizeSpec[] SIZES = {
            new BaseSizeSpec(false, 3, 5, 8, 8, 1),
            new BaseSizeSpec(false, 5, 7, 10, 10, 1),
            new BaseSizeSpec(true, 5, 7, 16, 6, 1),
            new BaseSizeSpec(false, 8, 10, 12, 12, 1),
            new BaseSizeSpec(true, 10, 11, 14, 6, 2),
            new BaseSizeSpec(false, 12, 12, 14, 14, 1),
            new BaseSizeSpec(true, 16, 14, 24, 10, 1),
            new BaseSizeSpec(false, 18, 14, 16, 16, 1),
            new BaseSizeSpec(false, 22, 18, 18, 18, 1),
            new BaseSizeSpec(true, 22, 18, 16, 10, 2),
            new BaseSizeSpec(false, 30, 20, 20, 20, 1),
            new BaseSizeSpec(true, 32, 24, 16, 14, 2),
            new BaseSizeSpec(false, 36, 24, 22, 22, 1),
            new BaseSizeSpec(false, 44, 28, 24, 24, 1),
            new BaseSizeSpec(true, 49, 28, 22, 14, 2),
            new BaseSizeSpec(false, 62, 36, 14, 14, 4),
            new BaseSizeSpec(false, 86, 42, 16, 16, 4),
            new BaseSizeSpec(false, 114, 48, 18, 18, 4),
            new BaseSizeSpec(false, 144, 56, 20, 20, 4),
            new BaseSizeSpec(false, 174, 68, 22, 22, 4),
            new BaseSizeSpec(false, 204, 84, 24, 24, 4, 102, 42),
            new BaseSizeSpec(false, 280, 112, 14, 14, 16, 140, 56),
            new BaseSizeSpec(false, 368, 144, 16, 16, 16, 92, 36),
            new BaseSizeSpec(false, 456, 192, 18, 18, 16, 114, 48),
            new BaseSizeSpec(false, 576, 224, 20, 20, 16, 144, 56),
            new BaseSizeSpec(false, 696, 272, 22, 22, 16, 116, 68),
            new BaseSizeSpec(false, 816, 336, 24, 24, 16, 136, 56),
            new BaseSizeSpec(false, 1050, 408, 18, 18, 36, 175, 68),
            new BaseSizeSpec(false, 1304, 496, 20, 20, 36, 163, 62),
            new ItemSizeSpec(),
    };

    public final boolean rectangular;
    public final int dataCapacity;
    public final int errorCodewords;
    public final int matrixWidth;
    public final int matrixHeight;
    public final int dataRegions;
    /**
     * These are per-block counts for interleaving. The six-argument constructor sets them equal to
     * dataCapacity and errorCodewords, so such a size has a single block.
     */
    public final int rsBlockData;
    public final int rsBlockError;

    public BaseSizeSpec(boolean rectangular, int dataCapacity, int errorCodewords,
                        int matrixWidth, int matrixHeight, int dataRegions) {
        this(rectangular, dataCapacity, errorCodewords, matrixWidth, matrixHeight, dataRegions,
                dataCapacity, errorCodewords);
    }

    public BaseSizeSpec(boolean rectangular, int dataCapacity, int errorCodewords,
                        int matrixWidth, int matrixHeight, int dataRegions,
                        int rsBlockData, int rsBlockError) {
        this.rectangular = rectangular;
        this.dataCapacity = dataCapacity;
        this.errorCodewords = errorCodewords;
        this.matrixWidth = matrixWidth;
        this.matrixHeight = matrixHeight;
        this.dataRegions = dataRegions;
        this.rsBlockData = rsBlockData;
        this.rsBlockError = rsBlockError;
    }

    /**
     * The smallest size of the allowed shape, within the size limits (either may be null), that
     * holds dataCodewords; null, or an IllegalArgumentException when fail is set, if none does.
     */
    public static BaseSizeSpec lookup(int dataCodewords, EncodeHint shape, SizeLimit minSize,
                                      SizeLimit maxSize, boolean fail) {
        // Example: 4 data codewords with no shape forced and no limits skip the first entry
        // (capacity 3) and return the second, a 12x12 symbol. With FORCE_RECTANGLE, the first
        // rectangular entry is returned: an 18x8 symbol that holds 5.
        for (BaseSizeSpec size : SIZES) {
            if (shape == EncodeHint.FORCE_SQUARE && size.rectangular) {
                continue;
            }
            if (shape == EncodeHint.FORCE_RECTANGLE && !size.rectangular) {
                continue;
            }
            // Limits are compared against the full symbol size, finder pattern included, not the
            // region size. Falling outside either bound on either axis rules an entry out.
            if (minSize != null && (size.getSymbolWidth() < minSize.getWidth()
                    || size.getSymbolHeight() < minSize.getHeight())) {
                continue;
            }
            if (maxSize != null && (size.getSymbolWidth() > maxSize.getWidth()
                    || size.getSymbolHeight() > maxSize.getHeight())) {
                continue;
            }
            if (dataCodewords <= size.dataCapacity) {
                return size;
            }
        }
        if (fail) {
            throw new IllegalArgumentException(
                    "Can't find a symbol arrangement that matches the message. Data codewords: " + dataCodewords);
        }
        return null;
    }

    public int getHorizontalDataRegions() {
        // Two regions lie side by side in one row, while 4, 16 and 36 regions form square grids.
        // Any other count throws, and that exception also reaches lookup when a size limit is
        // given.
        switch (dataRegions) {
            case 1:
                return 1;
            case 2:
            case 4:
                return 2;
            case 16:
                return 4;
            case 36:
                return 6;
            default:
                throw new IllegalStateException("Cannot handle this number of data regions");
        }
    }

    public int getVerticalDataRegions() {
        switch (dataRegions) {
            case 1:
            case 2:
                return 1;
            case 4:
                return 2;
            case 16:
                return 4;
            case 36:
                return 6;
            default:
                throw new IllegalStateException("Cannot handle this number of data regions");
        }
    }

    /** Width in modules, finder pattern included. */
    public int getSymbolWidth() {
        // Each region adds 2 modules along the axis. For example, 4 regions of 14x14 give 2*14 +
        // 2*2 = 32 modules wide.
        return getHorizontalDataRegions() * matrixWidth + getHorizontalDataRegions() * 2;
    }

    /** Height in modules, finder pattern included. */
    public int getSymbolHeight() {
        return getVerticalDataRegions() * matrixHeight + getVerticalDataRegions() * 2;
    }

    public int getDataCapacity() {
        return dataCapacity;
    }

    public int getErrorCodewords() {
        return errorCodewords;
    }

    /** How many Reed-Solomon blocks the codewords are interleaved into. */
    public int getColumnCount() {
        // Example: 204 data codewords in blocks of 102 give 2 blocks, whose 2*42 = 84 error
        // codewords match errorCodewords. When rsBlockData equals dataCapacity, the count is 1.
        return dataCapacity / rsBlockData;
    }

    /** Data codewords of the block at the given index. */
    public int getItemWidth(int index) {
        // The index is not read, so every block gets rsBlockData codewords.
        return rsBlockData;
    }

    /** Error correction codewords of each block. */
    public int getErrorLengthForBlock() {
        return rsBlockError;
    }

    @Override
    public String toString() {
        // For the first entry this gives "Square Symbol: data region 8x8, symbol size 10x10,
        // codewords 3+5".
        return (rectangular ? "Rectangular Symbol:" : "Square Symbol:")
                + " data region " + matrixWidth + 'x' + matrixHeight
                + ", symbol size " + getSymbolWidth() + 'x' + getSymbolHeight()
                + ", codewords " + dataCapacity + '+' + errorCodewords;
    }
}
