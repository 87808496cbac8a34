/*
 * Stores a grid of bytes addressed by column and row, used for 0/1 flags as well as other byte
 * values. toString renders 0 and 1 as digits and any other value as a blank of the same width.
 */
package com.obrito.plugin;

/**
 * Represents a 2D matrix of byte cells. In function arguments <code>x</code> is the column
 * and <code>y</code> is the row.
 */
public final class BitMatrix {

  public final byte[][] cells;
  public final int width;
  public final int height;

  public BitMatrix(int width, int height) {
    // Rows form the outer index, so a width of 3 and a height of 2 gives 2 arrays of 3 cells.
    cells = new byte[height][width];
    this.width = width;
    this.height = height;
  }

  public byte getValue(int x, int y) {
    return cells[y][x];
  }

  public byte[][] getCells() {
    return cells;
  }

  public void setValue(int x, int y, int value) {
    // The cast keeps only the low 8 bits, so 256 is stored as 0 and 255 as -1.
    cells[y][x] = (byte)value;
  }

  public void setFlag(int x, int y, boolean flag) {
    cells[y][x] = (byte)(flag ? 0x1 : 0x0);
  }


  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public void fill(byte value) {
    for (int y = 0; y < height; y++) {
      byte[] row = cells[y];
      for (int x = 0; x < width; x++) {
        row[x] = value;
      }
    }
  }

  @Override
  public String toString() {
    // This is only a starting capacity: each cell adds two characters and each row one newline,
    // and the builder grows if needed.
    StringBuilder builder = new StringBuilder(2 * width * height + 2);
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        byte value = cells[y][x];
        switch (value) {
          case 0:
            builder.append(" 0");
            break;
          case 1:
            builder.append(" 1");
            break;
          // Any value other than 0 or 1, such as -1, prints two spaces so the columns stay
          // aligned.
          default:
            builder.append("  ");
            break;
        }
      }
      builder.append('\n');
    }
    return builder.toString();
  }

}
