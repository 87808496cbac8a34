package com.obrito.plugin;

/**
 * A simple array of bits, stored one bit per byte.
 */
public final class BitBuffer {

  public final byte[] buffer;
  public int position;

  public BitBuffer(int buffSize) {
    buffer = new byte[buffSize];
    position = 0;
  }

  /**
   * Appends the flag value the given number of times at the current position.
   * @param flag The fill value
   * @param howLong The length of the repeat
   */
  public void writeRepeated(boolean flag, int howLong) {
    // position advances by howLong. Writing past buffSize throws ArrayIndexOutOfBoundsException,
    // and position still advances for the writes already made.
    for (int i = 0; i < howLong;i++) {
      setBit(position++, flag);
    }
  }

  /**
   * Returns a new array holding every entry of the backing array repeated factor times.
   */
  public byte[] expandBy(int factor) {
    // For example, buffer {1,0} with factor 3 gives {1,1,1,0,0,0}. The length is buffer.length *
    // factor.
    byte[] expanded = new byte[buffer.length * factor];
    for (int i = 0; i < expanded.length; i++) {
      expanded[i] = buffer[i / factor];
    }
    return expanded;
  }

  public void setBit(int index, boolean value) {
    buffer[index] = (byte)(value ? 0x1 : 0x0);
  }
}
