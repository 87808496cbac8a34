/*
 * Scores a module matrix with the four QR mask penalty rules: runs, 2x2 blocks, finder-like
 * patterns, and dark/light balance. Each rule reads the cells as bytes, indexed [y][x], with 1
 * meaning dark. isMaskBitSet tells whether one of the eight mask formulas is zero at a position.
 * isRowRangeClear and isColumnRangeClear clamp their ranges so that edges count as light.
 */
package com.obrito.plugin;

public abstract class QrMaskScorer {

    /**
     * more penalty points if runs are:
     * 1 color
     * at least 5 in length
     * longer
     * Holds for rows and columns
     */
    public static int penaltyRules(BitMatrix matrix) {
        // Rows and columns are scanned separately, so a module may count in both directions.
        return penaltyRunsInDirection(matrix, true)
                + penaltyRunsInDirection(matrix, false);
    }

    /**
     * Penalty given for each 2x2 block of the same color on matrix
     */
    public static int penaltyBlocks(BitMatrix matrix) {
        byte[][] cells = matrix.getCells();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int penalty = 0;
        // Loops stop one short on each axis so the x+1 and y+1 neighbours stay in range.
        // Overlapping blocks each count, so a 3x3 single-colour area holds four blocks and scores
        // 12.
        for (int y = 0; y < height - 1; y++) {
            for (int x = 0; x < width - 1; x++) {
                int value = cells[y][x];
                if (value == cells[y][x + 1] &&
                        value == cells[y + 1][x] &&
                        value == cells[y + 1][x + 1]) {
                    penalty++;
                }
            }
        }
        return 3 * penalty;
    }

    /**
     * 1:1:3:1:1 ratio (dark:light:dark:light:dark) pattern in
     * row/column, preceded or followed by light area 4 modules wide.
     */
    public static int penaltyFinderPatterns(BitMatrix matrix) {
        byte[][] cells = matrix.getCells();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int penalty = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                byte[] cellsY = cells[y];
                // x+6<width keeps the seven modules in range. The light-area check may reach past
                // the edge, where clamping treats outside modules as light; a pattern at x=0
                // checks the empty range -4..0, which is clear, so it always scores.
                if (x + 6 < width &&
                        cellsY[x] == 1 &&
                        cellsY[x + 1] == 0 &&
                        cellsY[x + 2] == 1 &&
                        cellsY[x + 3] == 1 &&
                        cellsY[x + 4] == 1 &&
                        cellsY[x + 5] == 0 &&
                        cellsY[x + 6] == 1 &&
                        (isRowRangeClear(cellsY, x - 4, x)
                                || isRowRangeClear(cellsY, x + 7, x + 11))) {
                    penalty++;
                }
                // Same seven-module test, running down column x from row y.
                if (y + 6 < height &&
                        cells[y][x] == 1 &&
                        cells[y + 1][x] == 0 &&
                        cells[y + 2][x] == 1 &&
                        cells[y + 3][x] == 1 &&
                        cells[y + 4][x] == 1 &&
                        cells[y + 5][x] == 0 &&
                        cells[y + 6][x] == 1 &&
                        (isColumnRangeClear(cells, x, y - 4, y)
                                || isColumnRangeClear(cells, x, y + 7, y + 11))) {
                    penalty++;
                }
            }
        }
        // 40 points for each match. A pattern that has light on both sides still counts once per
        // direction.
        return 40 * penalty;
    }

    /**
     * Penalty given relative to the difference in total number of
     * light/dark modules
     */
    public static int penaltyBalance(BitMatrix matrix) {
        byte[][] cells = matrix.getCells();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int numDarkCells = 0;
        for (int y = 0; y < height; y++) {
            byte[] cellsY = cells[y];
            for (int x = 0; x < width; x++) {
                if (cellsY[x] == 1) {
                    numDarkCells++;
                }
            }
        }
        int numTotalCells = matrix.getHeight() * matrix.getWidth();
        // |2*dark-total|/total is twice the deviation from 50% dark, so times 10 it counts whole
        // 5% steps. For 441 cells with 260 dark: |520-441|=79, 790/441=1, giving 10 points. A
        // zero-size matrix divides by zero.
        int fivePercentVariances = Math.abs(numDarkCells * 2 - numTotalCells) * 10 / numTotalCells;
        return fivePercentVariances * 10;
    }

    /**
     * @return penalty for runs of at least 5 same-colored modules, scanned by rows or by columns
     */
    public static int penaltyRunsInDirection(BitMatrix matrix, boolean rows) {
        int iLimit = rows ? matrix.getHeight() : matrix.getWidth();
        int jLimit = rows ? matrix.getWidth() : matrix.getHeight();
        byte[][] cells = matrix.getCells();
        int penalty = 0;
        for (int i = 0; i < iLimit; i++) {
            // -1 matches no colour, so the first cell always starts a new run.
            int currentRunColor = -1;
            int numInRun = 0;
            for (int j = 0; j < jLimit; j++) {
                int color = rows ? cells[i][j] : cells[j][i];
                if (color == currentRunColor) {
                    numInRun++;
                } else {
                    if (numInRun >= 5) {
                        // A run of n≥5 scores n-2: five gives 3 and seven gives 5.
                        penalty += numInRun - 5 + 3;
                    }
                    currentRunColor = color;
                    numInRun = 1;
                }
            }
            // A run reaching the line's end has no colour change to close it, so it is scored
            // here.
            if (numInRun >= 5) {
                penalty += numInRun - 5 + 3;
            }
        }
        return penalty;
    }

    /**
     * Returns true when the chosen formula is zero at (i,j); pattern numbers outside 0..7 throw.
     * For example, pattern 0 at (1,2) gives 3&1=1, which returns false.
     */
    public static boolean isMaskBitSet(int maskPattern, int i, int j) {
        boolean bitSet = true;
        int intermediate;
        switch (maskPattern) {
            case 0:
                intermediate = (i + j) & 0x1;
                break;
            case 1:
                intermediate = j & 0x01;
                break;
            case 2:
                intermediate = i % 3;
                break;
            case 3:
                intermediate = (i + j) % 3;
                break;
            case 4:
                intermediate = (j / 2 + i / 3) & 0x01;
                break;
            case 5:
                int temp = i * j;
                // Without a final &1, pattern 5 is zero only when i*j is divisible by 6. Pattern 6
                // takes the parity of the same sum.
                intermediate = (temp & 0x01) + temp % 3;
                break;
            case 6:
                temp = i * j;
                intermediate = ((temp & 0x01) + temp % 3) & 0x01;
                break;
            case 7:
                // + binds tighter than &, so i + j & 0x01 means (i+j)&1, and i * j % 3 means
                // (i*j)%3.
                intermediate = (((i * j % 3) + (i + j & 0x01)) & 0x01);
                break;
            default:
                throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
        }
        if (intermediate != 0) {
            bitSet = false;
        }
        return bitSet;
    }

    public static boolean isRowRangeClear(byte[] array, int start, int endNotInclusive) {
        // Clamping lets callers pass bounds past either end. A range that clamps to empty returns
        // true.
        start = Math.max(start, 0);
        endNotInclusive = Math.min(endNotInclusive, array.length);
        for (int i = start; i < endNotInclusive; i++) {
            if (array[i] == 1) {
                return false;
            }
        }
        return true;
    }

    public static boolean isColumnRangeClear(byte[][] over, int column, int start, int endNotInclusive) {
        start = Math.max(start, 0);
        // Only the row bounds are clamped, so column must be a valid index in every row checked.
        endNotInclusive = Math.min(endNotInclusive, over.length);
        for (int i = start; i < endNotInclusive; i++) {
            if (over[i][column] == 1) {
                return false;
            }
        }
        return true;
    }
}
