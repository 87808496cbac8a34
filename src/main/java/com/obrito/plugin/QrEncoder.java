/*
 * Turns a string into a QrCode in four passes. encode picks a mode and charset, packs the
 * characters into a BitList, then tries versions 1 to 10 in turn until the mode and count header
 * plus the data fit the data codewords of that version's EC_BLOCKS row for the level. terminate
 * pads the bits to the exact capacity, interleave splits them into blocks and appends Reed-Solomon
 * check codewords, and buildMatrix lays function patterns and data into a matrix once per mask.
 * The matrix uses -1 for cells not yet written, which is how the alignment, timing and data steps
 * tell which cells are still free.
 */
package com.obrito.plugin;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Encodes text as a QR Code symbol of version 1 to 10: picks the numeric, alphanumeric or byte
 * mode, the smallest version that holds the data at the level asked, adds the Reed-Solomon check
 * codewords block by block, lays out the modules and keeps the mask with the lowest penalty.
 */
public final class QrEncoder {

    /**
     * Order matters: a character's index here is its alphanumeric value, so '0' is 0, 'A' is 10
     * and ':' is 44, and appendContents packs pairs as first * 45 + second.
     */
    public static final String ALPHANUMERIC_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ $%*+-./:";

    /**
     * Four-bit mode indicators written ahead of the character count; MODE_ECI followed by ECI_UTF8
     * precedes them only when byte data is UTF-8.
     */
    private static final int MODE_NUMERIC = 0x1;
    private static final int MODE_ALPHANUMERIC = 0x2;
    private static final int MODE_BYTE = 0x4;
    private static final int MODE_ECI = 0x7;
    private static final int ECI_UTF8 = 26;

    /**
     * Generators and XOR pattern for the type and version fields; bchCode takes the number of
     * check bits from each generator's highest set bit.
     */
    private static final int TYPE_INFO_POLY = 0x537;
    private static final int TYPE_INFO_MASK_PATTERN = 0x5412;
    private static final int VERSION_INFO_POLY = 0x1f25;

    /**
     * Per version (1 to 10) and level (L, M, Q, H): check codewords per block, then the count and
     * data codewords of the first group of blocks, then of the second group.
     */
    private static final int[][][] EC_BLOCKS = {
            {{7, 1, 19, 0, 0}, {10, 1, 16, 0, 0}, {13, 1, 13, 0, 0}, {17, 1, 9, 0, 0}},
            {{10, 1, 34, 0, 0}, {16, 1, 28, 0, 0}, {22, 1, 22, 0, 0}, {28, 1, 16, 0, 0}},
            {{15, 1, 55, 0, 0}, {26, 1, 44, 0, 0}, {18, 2, 17, 0, 0}, {22, 2, 13, 0, 0}},
            {{20, 1, 80, 0, 0}, {18, 2, 32, 0, 0}, {26, 2, 24, 0, 0}, {16, 4, 9, 0, 0}},
            {{26, 1, 108, 0, 0}, {24, 2, 43, 0, 0}, {18, 2, 15, 2, 16}, {22, 2, 11, 2, 12}},
            {{18, 2, 68, 0, 0}, {16, 4, 27, 0, 0}, {24, 4, 19, 0, 0}, {28, 4, 15, 0, 0}},
            {{20, 2, 78, 0, 0}, {18, 4, 31, 0, 0}, {18, 2, 14, 4, 15}, {26, 4, 13, 1, 14}},
            {{24, 2, 97, 0, 0}, {22, 2, 38, 2, 39}, {22, 4, 18, 2, 19}, {26, 4, 14, 2, 15}},
            {{30, 2, 116, 0, 0}, {22, 3, 36, 2, 37}, {20, 4, 16, 4, 17}, {24, 4, 12, 4, 13}},
            {{18, 2, 68, 2, 69}, {26, 4, 43, 1, 44}, {24, 6, 19, 2, 20}, {28, 6, 15, 2, 16}},
    };

    /** Centre coordinates of the alignment patterns per version. */
    private static final int[][] ALIGNMENT_CENTERS = {
            {}, {6, 18}, {6, 22}, {6, 26}, {6, 30}, {6, 34}, {6, 22, 38}, {6, 24, 42}, {6, 26, 46}, {6, 28, 50},
    };

    /**
     * Bit i of the 15 type bits goes to TYPE_INFO_COORDINATES[i] beside the top-left finder; the
     * list steps over column and row 6, where the timing patterns run.
     */
    private static final int[][] TYPE_INFO_COORDINATES = {
            {8, 0}, {8, 1}, {8, 2}, {8, 3}, {8, 4}, {8, 5}, {8, 7}, {8, 8},
            {7, 8}, {5, 8}, {4, 8}, {3, 8}, {2, 8}, {1, 8}, {0, 8},
    };

    private QrEncoder() {
    }

    /**
     * hints may be null; only CHARACTER_SET is read, through toString, so a name Charset.forName
     * does not know makes it throw.
     */
    public static QrCode encode(String contents, ErrorCorrectionLevel ecLevel, Map hints) throws PlugInException2 {
        Charset charset = StandardCharsets.ISO_8859_1;
        boolean charsetGiven = hints != null && hints.containsKey(EncodeHintType.CHARACTER_SET);
        if (charsetGiven) {
            charset = Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString());
        }
        // A charset hint forces byte mode even for digits, since only byte mode uses the charset.
        int mode = charsetGiven ? MODE_BYTE : chooseMode(contents);
        // Without a hint, byte data starts as ISO-8859-1 and switches to UTF-8 only when some
        // character has no Latin-1 byte: an 'é' stays one byte, a '€' forces the switch.
        if (mode == MODE_BYTE && !charsetGiven && !charset.newEncoder().canEncode(contents)) {
            charset = StandardCharsets.UTF_8;
        }
        // The UTF-8 ECI header is added whether UTF-8 came from the hint or from the fallback.
        boolean eci = mode == MODE_BYTE && StandardCharsets.UTF_8.equals(charset);

        BitList data = new BitList();
        appendContents(contents, mode, charset, data);
        // The count field holds bytes in byte mode but characters otherwise: "é" in UTF-8 counts
        // 2, "123" counts 3.
        int count = mode == MODE_BYTE ? contents.getBytes(charset).length : contents.length();

        int version = 0;
        BitList header = null;
        int[] blocks = null;
        // The header is rebuilt per version because charCountBits widens at version 10. E.g. 20
        // digits at L: 4 + 10 + 67 = 81 bits, which fit version 1's 19 * 8 = 152.
        for (int v = 1; v <= EC_BLOCKS.length; v++) {
            BitList candidate = new BitList();
            if (eci) {
                candidate.append(MODE_ECI, 4);
                candidate.append(ECI_UTF8, 8);
            }
            candidate.append(mode, 4);
            candidate.append(count, charCountBits(mode, v));
            int[] ec = EC_BLOCKS[v - 1][ecLevel.ordinal()];
            int dataCodewords = ec[1] * ec[2] + ec[3] * ec[4];
            if (candidate.size() + data.size() <= dataCodewords * 8) {
                version = v;
                header = candidate;
                blocks = ec;
                break;
            }
        }
        // version stays 0 only when even version 10 cannot hold header plus data.
        if (version == 0) {
            throw new PlugInException2("Data too big for a version 1 to 10 QR Code");
        }

        header.appendAll(data);
        int dataCodewords = blocks[1] * blocks[2] + blocks[3] * blocks[4];
        // Precondition met by the loop above: header plus data already fit, so padding is never
        // negative.
        terminate(header, dataCodewords);
        BitList codewords = interleave(header.toBytes(), blocks);

        // Version 1 gives 21 modules a side, version 10 gives 57.
        int dimension = 17 + 4 * version;
        int bestMask = 0;
        int minPenalty = Integer.MAX_VALUE;
        // Each of the eight masks gets a full matrix scored by the four penalty sums; the strict <
        // keeps the lowest-numbered mask on a tie, and the winner is built again rather than kept.
        for (int mask = 0; mask < 8; mask++) {
            BitMatrix candidate = buildMatrix(codewords, ecLevel, version, mask, dimension);
            int penalty = QrMaskScorer.penaltyRules(candidate) + QrMaskScorer.penaltyBlocks(candidate)
                    + QrMaskScorer.penaltyFinderPatterns(candidate) + QrMaskScorer.penaltyBalance(candidate);
            if (penalty < minPenalty) {
                minPenalty = penalty;
                bestMask = mask;
            }
        }
        return new QrCode(version, ecLevel, bestMask, buildMatrix(codewords, ecLevel, version, bestMask, dimension));
    }

    /**
     * Numeric for digits only, alphanumeric for the 45 QR characters, byte otherwise.
     */
    public static int chooseMode(String contents) {
        // Empty contents leave digitsOnly true and so pick numeric mode. E.g. "0123" is numeric,
        // "AB-12" alphanumeric, and "ab" byte, since the table holds upper case only.
        boolean digitsOnly = true;
        boolean alphanumeric = true;
        for (int i = 0; i < contents.length(); i++) {
            char c = contents.charAt(i);
            if (c < '0' || c > '9') {
                digitsOnly = false;
            }
            if (ALPHANUMERIC_CHARS.indexOf(c) < 0) {
                alphanumeric = false;
            }
        }
        if (digitsOnly) {
            return MODE_NUMERIC;
        }
        return alphanumeric ? MODE_ALPHANUMERIC : MODE_BYTE;
    }

    /**
     * Width of the count field: versions 1 to 9 use the short widths, version 10 the long ones;
     * every mode other than numeric and alphanumeric gets the byte widths.
     */
    private static int charCountBits(int mode, int version) {
        boolean large = version >= 10;
        switch (mode) {
            case MODE_NUMERIC:
                return large ? 12 : 10;
            case MODE_ALPHANUMERIC:
                return large ? 11 : 9;
            default:
                return large ? 16 : 8;
        }
    }

    private static void appendContents(String contents, int mode, Charset charset, BitList bits) {
        if (mode == MODE_NUMERIC) {
            int i = 0;
            while (i < contents.length()) {
                // Digits go in groups of three as 10-bit numbers, a trailing pair in 7 bits and a
                // single digit in 4: "12345" becomes 123 in 10 bits, then 45 in 7.
                int group = Math.min(3, contents.length() - i);
                int value = Integer.parseInt(contents.substring(i, i + group));
                bits.append(value, group == 3 ? 10 : group == 2 ? 7 : 4);
                i += group;
            }
        } else if (mode == MODE_ALPHANUMERIC) {
            int i = 0;
            while (i < contents.length()) {
                // Pairs go as first * 45 + second in 11 bits, a lone last character in 6: "AB" is
                // 10 * 45 + 11 = 461.
                int first = ALPHANUMERIC_CHARS.indexOf(contents.charAt(i));
                if (i + 1 < contents.length()) {
                    int second = ALPHANUMERIC_CHARS.indexOf(contents.charAt(i + 1));
                    bits.append(first * 45 + second, 11);
                    i += 2;
                } else {
                    bits.append(first, 6);
                    i++;
                }
            }
        } else {
            for (byte b : contents.getBytes(charset)) {
                // Masking with 0xFF turns the signed byte into 0 to 255 before its eight bits are
                // appended.
                bits.append(b & 0xFF, 8);
            }
        }
    }

    /**
     * Terminator (up to four zero bits), zero bits to the byte boundary, then the pad codewords
     * 0xEC and 0x11 in turn up to the capacity.
     */
    private static void terminate(BitList bits, int dataCodewords) {
        int capacity = dataCodewords * 8;
        // Fewer than four zeros go in when capacity is nearer. E.g. 100 bits in a 19-codeword
        // capacity: four zeros make 104, already a byte boundary, then 19 - 13 = 6 pads follow:
        // 0xEC, 0x11, 0xEC, 0x11, 0xEC, 0x11.
        for (int i = 0; i < 4 && bits.size() < capacity; i++) {
            bits.append(0, 1);
        }
        int rest = bits.size() & 7;
        if (rest > 0) {
            bits.append(0, 8 - rest);
        }
        int padding = dataCodewords - bits.size() / 8;
        for (int i = 0; i < padding; i++) {
            bits.append((i & 1) == 0 ? 0xEC : 0x11, 8);
        }
    }

    /**
     * Splits the data into its blocks, adds each block's check codewords, and interleaves: first
     * the data codewords column by column, then the check codewords.
     */
    private static BitList interleave(byte[] data, int[] ec) {
        ReedSolomonEncoder rs = new ReedSolomonEncoder(GaloisField.FIELD_285);
        List<ByteArrayPair> blocks = new ArrayList<>();
        int offset = 0;
        int maxData = 0;
        // First-group blocks come first and take the data in order, so the shorter blocks precede
        // the longer ones.
        int blockCount = ec[1] + ec[3];
        for (int b = 0; b < blockCount; b++) {
            int size = b < ec[1] ? ec[2] : ec[4];
            byte[] dataBytes = new byte[size];
            System.arraycopy(data, offset, dataBytes, 0, size);
            offset += size;
            // Room for ec[0] trailing entries: rs.encode fills them with the check codewords,
            // which are read back from index size on.
            int[] toEncode = new int[size + ec[0]];
            for (int i = 0; i < size; i++) {
                toEncode[i] = dataBytes[i] & 0xFF;
            }
            rs.encode(toEncode, ec[0]);
            byte[] ecBytes = new byte[ec[0]];
            for (int i = 0; i < ec[0]; i++) {
                ecBytes[i] = (byte) toEncode[size + i];
            }
            blocks.add(new ByteArrayPair(dataBytes, ecBytes));
            maxData = Math.max(maxData, size);
        }
        BitList result = new BitList();
        // Shorter blocks run out one column early: at version 5 level Q, blocks of 15, 15, 16 and
        // 16 give four codewords for columns 0 to 14 and two for column 15, 62 in all.
        for (int i = 0; i < maxData; i++) {
            for (ByteArrayPair block : blocks) {
                if (i < block.getFirst().length) {
                    result.append(block.getFirst()[i] & 0xFF, 8);
                }
            }
        }
        // Every block of one EC_BLOCKS row has the same check count, so the check columns need no
        // length test.
        for (int i = 0; i < ec[0]; i++) {
            for (ByteArrayPair block : blocks) {
                result.append(block.getSecond()[i] & 0xFF, 8);
            }
        }
        return result;
    }

    private static BitMatrix buildMatrix(BitList codewords, ErrorCorrectionLevel ecLevel, int version,
                                         int mask, int dimension) {
        BitMatrix matrix = new BitMatrix(dimension, dimension);
        // Function patterns are written before data so embedData, which fills only free cells,
        // steps around them; type info is written here with this mask's bits for the same reason.
        matrix.fill((byte) -1);
        embedFinderPatterns(matrix);
        // Single dark module above the bottom-left separator, set before data so the data pass
        // leaves it alone.
        matrix.setValue(8, dimension - 8, 1);
        // Must follow the finder patterns: alignment centres that land on them are skipped by
        // testing for written cells.
        embedAlignmentPatterns(version, matrix);
        // Writes only free cells, so cells under alignment patterns keep their values.
        embedTimingPatterns(matrix);
        embedTypeInfo(ecLevel, mask, matrix);
        if (version >= 7) {
            embedVersionInfo(version, matrix);
        }
        embedData(codewords, mask, matrix);
        return matrix;
    }

    private static boolean isEmpty(BitMatrix matrix, int x, int y) {
        return matrix.getValue(x, y) == -1;
    }

    private static void embedFinderPatterns(BitMatrix matrix) {
        int size = matrix.getWidth();
        // Corners are (x, y) of the top-left, top-right and bottom-left finders; the outer ring
        // and 3 x 3 core are dark, the ring between light.
        int[][] corners = {{0, 0}, {size - 7, 0}, {0, size - 7}};
        for (int[] corner : corners) {
            for (int y = 0; y < 7; y++) {
                for (int x = 0; x < 7; x++) {
                    boolean ring = x == 0 || x == 6 || y == 0 || y == 6;
                    boolean core = x >= 2 && x <= 4 && y >= 2 && y <= 4;
                    matrix.setFlag(corner[0] + x, corner[1] + y, ring || core);
                }
            }
        }
        // Light separators around the three finder patterns.
        for (int i = 0; i < 8; i++) {
            // Six 8-cell light lines, each from the matrix edge to the separator's corner; at
            // version 1 the right-hand ones start at column 13.
            matrix.setValue(i, 7, 0);
            matrix.setValue(size - 8 + i, 7, 0);
            matrix.setValue(i, size - 8, 0);
            matrix.setValue(7, i, 0);
            matrix.setValue(size - 8, i, 0);
            matrix.setValue(7, size - 8 + i, 0);
        }
    }

    private static void embedAlignmentPatterns(int version, BitMatrix matrix) {
        int[] centers = ALIGNMENT_CENTERS[version - 1];
        for (int cy : centers) {
            for (int cx : centers) {
                // Centres that fall on a finder pattern are skipped.
                if (!isEmpty(matrix, cx, cy)) {
                    continue;
                }
                for (int y = -2; y <= 2; y++) {
                    for (int x = -2; x <= 2; x++) {
                        // Chebyshev distance from the centre: distances 0 and 2 are dark, 1 is
                        // light. At version 2 only the centre (18, 18) is drawn; the other three
                        // fall on finders.
                        int ring = Math.max(Math.abs(x), Math.abs(y));
                        matrix.setFlag(cx + x, cy + y, ring != 1);
                    }
                }
            }
        }
    }

    private static void embedTimingPatterns(BitMatrix matrix) {
        for (int i = 8; i < matrix.getWidth() - 8; i++) {
            // Dark on even indices: i = 8 gives 1, i = 9 gives 0.
            int bit = (i + 1) % 2;
            if (isEmpty(matrix, i, 6)) {
                matrix.setValue(i, 6, bit);
            }
            if (isEmpty(matrix, 6, i)) {
                matrix.setValue(6, i, bit);
            }
        }
    }

    /**
     * Position of the highest set bit, counted from 1; 0 gives 0.
     */
    private static int msbSet(int value) {
        return 32 - Integer.numberOfLeadingZeros(value);
    }

    /**
     * The BCH check bits of value for the generator polynomial poly.
     */
    public static int bchCode(int value, int poly) {
        // Long division over GF(2): value is shifted up by the generator's degree, then the
        // generator, aligned under the current top bit, is XORed away until fewer bits than the
        // generator remain. Top bit 11 yields 10 check bits, top bit 13 yields 12.
        int msbInPoly = msbSet(poly);
        value <<= msbInPoly - 1;
        while (msbSet(value) >= msbInPoly) {
            value ^= poly << (msbSet(value) - msbInPoly);
        }
        return value;
    }

    private static void embedTypeInfo(ErrorCorrectionLevel ecLevel, int mask, BitMatrix matrix) {
        // Five bits, the level's bits above the three mask bits; the 10 check bits follow and the
        // XOR pattern covers all 15.
        int typeInfo = (ecLevel.getBits() << 3) | mask;
        int bits = ((typeInfo << 10) | bchCode(typeInfo, TYPE_INFO_POLY)) ^ TYPE_INFO_MASK_PATTERN;
        int size = matrix.getWidth();
        for (int i = 0; i < 15; i++) {
            // Least significant bit first.
            boolean bit = ((bits >> i) & 1) == 1;
            matrix.setFlag(TYPE_INFO_COORDINATES[i][0], TYPE_INFO_COORDINATES[i][1], bit);
            // Second copy: bits 0 to 7 along row 8 leftward from the right edge, bits 8 to 14 down
            // column 8 starting 7 rows above the bottom.
            if (i < 8) {
                matrix.setFlag(size - i - 1, 8, bit);
            } else {
                matrix.setFlag(8, size - 7 + (i - 8), bit);
            }
        }
    }

    private static void embedVersionInfo(int version, BitMatrix matrix) {
        // Six version bits above 12 check bits give the 18 bits read below.
        int bits = (version << 12) | bchCode(version, VERSION_INFO_POLY);
        int size = matrix.getHeight();
        int bitIndex = 17;
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 3; j++) {
                // Bit 17 is the last (least significant) of the 18.
                boolean bit = ((bits >> (17 - bitIndex)) & 1) == 1;
                bitIndex--;
                // One 6 x 3 block above the bottom-left finder and its transpose left of the
                // top-right finder.
                matrix.setFlag(i, size - 11 + j, bit);
                matrix.setFlag(size - 11 + j, i, bit);
            }
        }
    }

    /**
     * Places the codeword bits in two-module columns, zigzagging up and down from the bottom right
     * corner and skipping the vertical timing pattern; the mask flips the bits it selects.
     */
    private static void embedData(BitList bits, int mask, BitMatrix matrix) {
        int bitIndex = 0;
        int direction = -1;
        int x = matrix.getWidth() - 1;
        int y = matrix.getHeight() - 1;
        while (x > 0) {
            // Column 6 holds the vertical timing pattern, so from there the pairs shift one left:
            // (5, 4), (3, 2), (1, 0).
            if (x == 6) {
                x--;
            }
            while (y >= 0 && y < matrix.getHeight()) {
                for (int i = 0; i < 2; i++) {
                    int xx = x - i;
                    // Written cells are skipped without using up a bit.
                    if (!isEmpty(matrix, xx, y)) {
                        continue;
                    }
                    // Cells left once the codewords run out take light bits before masking.
                    boolean bit = bitIndex < bits.size() && bits.get(bitIndex);
                    bitIndex++;
                    if (QrMaskScorer.isMaskBitSet(mask, xx, y)) {
                        bit = !bit;
                    }
                    matrix.setFlag(xx, y, bit);
                }
                y += direction;
            }
            direction = -direction;
            // y has stepped one past the edge; stepping back turns at that same row in the next
            // pair.
            y += direction;
            x -= 2;
        }
    }

    /**
     * A growing list of bits.
     */
    private static final class BitList {
        private boolean[] bits = new boolean[256];
        private int size;

        int size() {
            return size;
        }

        boolean get(int index) {
            return bits[index];
        }

        /** Appends the low numBits of value, most significant first. */
        void append(int value, int numBits) {
            for (int i = numBits - 1; i >= 0; i--) {
                // Capacity doubles when full, starting from 256 bits.
                if (size == bits.length) {
                    bits = java.util.Arrays.copyOf(bits, size * 2);
                }
                bits[size++] = ((value >> i) & 1) == 1;
            }
        }

        void appendAll(BitList other) {
            for (int i = 0; i < other.size; i++) {
                append(other.bits[i] ? 1 : 0, 1);
            }
        }

        byte[] toBytes() {
            // Trailing bits short of a byte are dropped; terminate leaves the size a multiple of
            // eight before this is called.
            byte[] bytes = new byte[size / 8];
            for (int i = 0; i < bytes.length; i++) {
                int value = 0;
                for (int j = 0; j < 8; j++) {
                    value = (value << 1) | (bits[i * 8 + j] ? 1 : 0);
                }
                bytes[i] = (byte) value;
            }
            return bytes;
        }
    }
}
