/*
 * Defines fixed width patterns shared by subclasses. There are three guard sequences, ten
 * four-element L patterns, and a twenty-entry table built once in the static initializer from the
 * L patterns and their reversals. getStartPatternLength reports the start guard's element count,
 * which is 3.
 */
package com.obrito.plugin;

public abstract class BarcodeSymbolTable extends BarcodeDecoder
{
    public static final int[] START_PATTERN;
    public static final int[] MIDDLE_PATTERN;
    public static final int[] END_PATTERN;
    public static final int[][] L_PATTERNS;
    public static final int[][] L_AND_G_PATTERNS;

    static
    {
        START_PATTERN = new int[]{1, 1, 1};
        MIDDLE_PATTERN = new int[]{1, 1, 1, 1, 1};
        END_PATTERN = new int[]{1, 1, 1, 1, 1, 1};
        L_PATTERNS = new int[][]{{3, 2, 1, 1}, {2, 2, 2, 1}, {2, 1, 2, 2}, {1, 4, 1, 1}, {1, 1, 3, 2}, {1, 2, 3, 1}, {1, 1, 1, 4}, {1, 3, 1, 2}, {1, 2, 1, 3}, {3, 1, 1, 2}};
        L_AND_G_PATTERNS = new int[20][];
        // Entries 0 to 9 reference the same inner arrays as L_PATTERNS, so changing an inner array
        // through one table changes it in both.
        System.arraycopy(L_PATTERNS, 0, L_AND_G_PATTERNS, 0, 10);
        // the second half holds the mirrored widths of the first
        for(int i = 10; i < 20; ++i)
        {
            int[] widths = L_PATTERNS[i - 10];
            int[] reversedWidths = new int[widths.length];
            for(int j = 0; j < widths.length; ++j)
            {
                // For example, entry 10 reverses {3, 2, 1, 1} into {1, 1, 2, 3}.
                reversedWidths[j] = widths[widths.length - j - 1];
            }
            L_AND_G_PATTERNS[i] = reversedWidths;
        }
    }

    @Override
    public int getStartPatternLength()
    {
        return START_PATTERN.length;
    }
}
