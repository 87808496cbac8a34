package com.obrito.plugin;

/**
 * A barcode drawn row by row: each row is a BitBuffer of modules, and the whole can be scaled to
 * pixels. The one-dimensional writers give their result as one, already scaled to the size asked.
 */
public class BarcodeMatrix extends PixelMatrix {

    private final BitBuffer[] rows;
    private final int columns;
    private int currentRow = -1;

    /**
     * A matrix of the given number of module rows and columns.
     */
    public BarcodeMatrix(int rowCount, int columnCount) {
        super(columnCount, rowCount);
        this.columns = columnCount;
        this.rows = new BitBuffer[rowCount];
        for (int i = 0; i < rowCount; i++) {
            rows[i] = new BitBuffer(columnCount);
        }
    }

    @Override
    public void set(int x, int y) {
        super.set(x, y);
        rows[y].setBit(x, true);
    }

    @Override
    public void unset(int x, int y) {
        super.unset(x, y);
        rows[y].setBit(x, false);
    }

    @Override
    public void clear() {
        super.clear();
        for (BitBuffer row : rows) {
            java.util.Arrays.fill(row.buffer, (byte) 0);
            row.position = 0;
        }
    }

    @Override
    public void setRegion(int left, int top, int regionWidth, int regionHeight) {
        super.setRegion(left, top, regionWidth, regionHeight);
        for (int y = top; y < top + regionHeight; y++) {
            for (int x = left; x < left + regionWidth; x++) {
                rows[y].setBit(x, true);
            }
        }
    }

    /**
     * Moves to the next row, whose modules are then appended with getCurrentRow().writeRepeated.
     */
    public void startRow() {
        currentRow++;
    }

    public BitBuffer getCurrentRow() {
        return rows[currentRow];
    }

    public int getColumnCount() {
        return columns;
    }

    /**
     * Each module becomes xScale pixels across, each row yScale rows down; [row][column], 1 dark.
     */
    public byte[][] getScaledMatrix(int xScale, int yScale) {
        byte[][] scaled = new byte[rows.length * yScale][];
        for (int i = 0; i < rows.length; i++) {
            byte[] row = rows[i].expandBy(xScale);
            for (int j = 0; j < yScale; j++) {
                scaled[i * yScale + j] = row.clone();
            }
        }
        return scaled;
    }
}
