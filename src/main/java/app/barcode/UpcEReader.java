/*
 * Decodes the six data digits of a UPC-E row and derives the number system and check digit from
 * which digits used G (reversed) patterns instead of L patterns. It plugs into the base reader's
 * decodeWithStart. decodeMiddle fills the builder and returns the offset where findEndGuard
 * searches for a white-first six-module guard. checkChecksum then expands the eight characters to
 * twelve digits to verify the check digit.
 */
package app.barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitArray;

public final class UpcEReader extends UpcEanReader {

    /**
     * Holds the same values as the first row of PARITY_TABLE.
     */
    public static final int[] PARITY_EVEN = new int[]{56, 52, 50, 49, 44, 38, 35, 42, 41, 37};
    public static final int[] END_GUARD = new int[]{1, 1, 1, 1, 1, 1};
    /**
     * The row index is the number system (0 or 1) and the column index is the check digit; each
     * entry is compared with the six-bit parity mask that decodeMiddle builds.
     */
    public static final int[][] PARITY_TABLE = new int[][]{{56, 52, 50, 49, 44, 38, 35, 42, 41, 37}, {7, 11, 13, 14, 19, 25, 28, 21, 22, 26}};
    /**
     * Run widths for one digit, reused by every decodeMiddle call on this instance, so they are
     * zeroed at its start.
     */
    public final int[] counters = new int[4];

    @Override
    public int[] findEndGuard(BitArray row, int rowOffset) throws NotFoundException {
        return findGuardPattern(row, rowOffset, true, END_GUARD, new int[END_GUARD.length]);
    }

    @Override
    public int decodeMiddle(BitArray row, int[] startRange, StringBuilder result) throws NotFoundException {
        int[] counters = this.counters;
        counters[0] = 0;
        counters[1] = 0;
        counters[2] = 0;
        counters[3] = 0;

        int end = row.getSize();
        int rowOffset = startRange[1];

        int lgPatternFound = 0;

        // Stops early if the row runs out; fewer than six digits give a result shorter than eight
        // characters, which decodeWithStart rejects.
        for (int x = 0; x < 6 && rowOffset < end; x++) {
            int bestMatch = decodeDigit(row, counters, rowOffset, L_AND_G_PATTERNS);
            // Match indices 10 to 19 are the reversed G patterns, so modulo 10 gives the digit
            // either way.
            result.append((char) ('0' + bestMatch % 10));
            for (int counter : counters) {
                rowOffset += counter;
            }
            // Digit x sets bit 5 - x, so a G pattern in the first position adds 32 and one in the
            // sixth adds 1.
            if (bestMatch >= 10) {
                lgPatternFound |= 1 << (5 - x);
            }
        }

        // the parity pattern gives the number system and the check digit
        for (int numSys = 0; numSys <= 1; numSys++) {
            for (int d = 0; d < 10; d++) {
                if (lgPatternFound == PARITY_TABLE[numSys][d]) {
                    result.insert(0, (char) ('0' + numSys));
                    result.append((char) ('0' + d));
                    return rowOffset;
                }
            }
        }
        throw NotFoundException.getNotFoundInstance();
    }

    @Override
    public boolean checkChecksum(String s) throws FormatException {
        char[] temp = new char[6];
        // Expects number system, six data digits and check digit; decodeWithStart has already
        // rejected strings shorter than eight.
        s.getChars(1, 7, temp, 0);
        StringBuilder sb = new StringBuilder(12);
        sb.append(s.charAt(0));
        char lastChar = temp[5];
        // The last data digit decides where zeros go to rebuild the eleven digits before the check
        // digit; for example 01234505 becomes 012000003455.
        switch (lastChar) {
            case '0':
            case '1':
            case '2':
                sb.append(temp, 0, 2);
                sb.append(lastChar);
                sb.append("0000");
                sb.append(temp, 2, 3);
                break;
            case '3':
                sb.append(temp, 0, 3);
                sb.append("00000");
                sb.append(temp, 3, 2);
                break;
            case '4':
                sb.append(temp, 0, 4);
                sb.append("00000");
                sb.append(temp[4]);
                break;
            default:
                sb.append(temp, 0, 5);
                sb.append("0000");
                sb.append(lastChar);
                break;
        }
        sb.append(s.charAt(7));
        return UpcEanReader.isChecksumValid(sb.toString());
    }

    @Override
    public BarcodeFormat getBarcodeFormat() {
        return BarcodeFormat.UPC_E;
    }

}
