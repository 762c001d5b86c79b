/*
 * Runs the decoding flow shared by UPC and EAN rows and leaves the data digits and the format to
 * subclasses. decodeRow finds a start guard preceded by white space, and decodeWithStart gets the
 * digits from decodeMiddle and then finds the end guard. It then checks the trailing quiet zone,
 * the minimum length and the checksum before building the result. Next it tries an extension after
 * the end guard, filters on allowed extension lengths and, for EAN-13 and UPC-A, adds a country
 * from the first three digits. The result builder and country table are per-instance state reused
 * across calls.
 */
package app.barcode;

import java.util.Arrays;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.BitArray;
import com.google.zxing.oned.OneDReader;

import app.util.RangeTable;

public abstract class UpcEanReader extends OneDReader {

    public static final int[] START_GUARD = {1, 1, 1};
    public static final int[] EXTENSION_GUARD = {1, 1, 1, 1, 1};
    public static final int[] MIDDLE_GUARD = {1, 1, 1, 1, 1, 1};

    /**
     * Bar and space widths of each digit 0 to 9 in L encoding; each row adds up to seven modules.
     */
    public static final int[][] L_PATTERNS = {
        {3, 2, 1, 1}, {2, 2, 2, 1}, {2, 1, 2, 2}, {1, 4, 1, 1}, {1, 1, 3, 2},
        {1, 2, 3, 1}, {1, 1, 1, 4}, {1, 3, 1, 2}, {1, 2, 1, 3}, {3, 1, 1, 2}
    };

    /**
     * Indices 0 to 9 hold the L patterns and 10 to 19 the same widths reversed, so index modulo 10
     * is the digit and an index of 10 or more marks a G pattern.
     */
    public static final int[][] L_AND_G_PATTERNS;

    /**
     * Reused by every decodeWithStart call on this instance and cleared at its start; the returned
     * text is taken with toString before any later reuse.
     */
    public final StringBuilder resultBuilder = new StringBuilder(20);
    public final UpcEanExtensionReader extensionReader = new UpcEanExtensionReader();
    /**
     * Prefix-to-country table; decodeWithStart calls initIfNeeded on it before each lookup.
     */
    public final RangeTable countryLookup = new RangeTable(5);

    static {
        L_AND_G_PATTERNS = new int[20][];
        System.arraycopy(L_PATTERNS, 0, L_AND_G_PATTERNS, 0, 10);
        for (int i = 10; i < 20; i++) {
            int[] widths = L_PATTERNS[i - 10];
            int[] reversedWidths = new int[widths.length];
            for (int j = 0; j < widths.length; j++) {
                // Reverses the widths, so L pattern 0, {3, 2, 1, 1}, becomes {1, 1, 2, 3} at index
                // 10.
                reversedWidths[j] = widths[widths.length - j - 1];
            }
            L_AND_G_PATTERNS[i] = reversedWidths;
        }
    }

    /**
     * Treats the last character as the check digit: digits at an even distance from the end weigh
     * 1, the others weigh 3, and the total must be a multiple of ten. For 1236 that is 3 x (1 + 3)
     * + (2 + 6) = 20, which passes, while 1234 gives 18 and fails. An empty string returns false
     * and any non-digit throws FormatException.
     */
    public static boolean isChecksumValid(CharSequence s) throws FormatException {
        int length = s.length();
        if (length == 0) return false;
        int sum = 0;
        for (int i = length - 2; i >= 0; i -= 2) {
            int digit = s.charAt(i) - '0';
            if (digit < 0 || digit > 9) {
                throw FormatException.getFormatInstance();
            }
            sum += digit;
        }
        sum *= 3;
        for (int i = length - 1; i >= 0; i -= 2) {
            int digit = s.charAt(i) - '0';
            if (digit < 0 || digit > 9) {
                throw FormatException.getFormatInstance();
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /**
     * Searches left to right for a black-first start guard with white space before it as wide as
     * the guard itself. A guard at [10, 13) needs pixels 7 to 9 white, and one closer to the row
     * start than its own width is skipped. Each retry begins where the last guard ended, and
     * findGuardPattern throws NotFoundException once no guard is left.
     */
    public static int[] findStartGuardRange(BitArray row) throws NotFoundException {
        boolean foundStart = false;
        int[] startRange = null;
        int nextStart = 0;
        int[] counters = new int[START_GUARD.length];
        while (!foundStart) {
            // findGuardPattern adds to the counters in place, so they are zeroed before every
            // attempt.
            Arrays.fill(counters, 0, START_GUARD.length, 0);
            startRange = findGuardPattern(row, nextStart, false, START_GUARD, counters);
            int start = startRange[0];
            nextStart = startRange[1];
            int quietStart = start - (nextStart - start);
            if (quietStart >= 0) {
                foundStart = row.isRange(quietStart, start, false);
            }
        }
        return startRange;
    }

    /**
     * Fills counters with the run widths at rowOffset and returns the index of the pattern with
     * the lowest variance, if that is below 0.48 with a per-width limit of 0.7. Because the test
     * is strict, the earlier index wins a tie; if nothing scores under the limit,
     * NotFoundException is thrown.
     */
    public static int decodeDigit(BitArray row, int[] counters, int rowOffset, int[][] patterns) throws NotFoundException {
        recordPattern(row, rowOffset, counters);
        float bestVariance = 0.48f;
        int bestMatch = -1;
        int max = patterns.length;
        for (int i = 0; i < max; i++) {
            int[] pattern = patterns[i];
            float variance = patternMatchVariance(counters, pattern, 0.7f);
            if (variance < bestVariance) {
                bestVariance = variance;
                bestMatch = i;
            }
        }
        if (bestMatch >= 0) {
            return bestMatch;
        } else {
            throw NotFoundException.getNotFoundInstance();
        }
    }

    /**
     * Slides a window of pattern.length runs along the row, starting at the first white pixel if
     * whiteFirst and otherwise at the first black one. Each time a run ends with every slot
     * filled, the window is tested; a match returns {start, x}, where x is the first pixel past
     * the pattern. Otherwise the first bar and space are dropped, so the window still starts on
     * the same color. Counters must be zeroed and at least pattern.length long; reaching the row
     * end throws NotFoundException.
     */
    public static int[] findGuardPattern(BitArray row, int rowOffset, boolean whiteFirst, int[] pattern, int[] counters) throws NotFoundException {
        int width = row.getSize();
        rowOffset = whiteFirst ? row.getNextUnset(rowOffset) : row.getNextSet(rowOffset);
        int counterPosition = 0;
        int patternStart = rowOffset;
        int patternLength = pattern.length;
        boolean isWhite = whiteFirst;
        for (int x = rowOffset; x < width; x++) {
            // True while the pixel has the color of the current run.
            if (row.get(x) ^ isWhite) {
                counters[counterPosition]++;
            } else {
                if (counterPosition == patternLength - 1) {
                    if (patternMatchVariance(counters, pattern, 0.7f) < 0.48f) {
                        return new int[]{patternStart, x};
                    }
                    patternStart += counters[0] + counters[1];
                    System.arraycopy(counters, 2, counters, 0, patternLength - 2);
                    counters[patternLength - 2] = 0;
                    counters[patternLength - 1] = 0;
                    counterPosition--;
                } else {
                    counterPosition++;
                }
                counters[counterPosition] = 1;
                isWhite = !isWhite;
            }
        }
        throw NotFoundException.getNotFoundInstance();
    }

    /**
     * The default end guard is the three-module black-first start pattern; UpcEReader overrides
     * it.
     */
    public int[] findEndGuard(BitArray row, int rowOffset) throws NotFoundException {
        return findGuardPattern(row, rowOffset, false, START_GUARD, new int[START_GUARD.length]);
    }

    @Override
    public Result decodeRow(int rowNumber, BitArray row, Map<DecodeHintType, ?> hints) throws ChecksumException, FormatException, NotFoundException {
        return decodeWithStart(rowNumber, row, findStartGuardRange(row), hints);
    }

    public Result decodeWithStart(int rowNumber, BitArray row, int[] startGuardRange, Map<DecodeHintType, ?> hints) throws ChecksumException, FormatException, NotFoundException {
        // The optional callback receives, in order, the start guard center, the end of the digits
        // and the end guard center.
        ResultPointCallback resultPointCallback = hints == null ? null :
                (ResultPointCallback) hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
        if (resultPointCallback != null) {
            resultPointCallback.foundPossibleResultPoint(new ResultPoint(
                    (startGuardRange[0] + startGuardRange[1]) / 2.0f, rowNumber));
        }

        StringBuilder result = resultBuilder;
        result.setLength(0);
        int endStart = decodeMiddle(row, startGuardRange, result);
        if (resultPointCallback != null) {
            resultPointCallback.foundPossibleResultPoint(new ResultPoint(endStart, rowNumber));
        }

        int[] endRange = findEndGuard(row, endStart);
        if (resultPointCallback != null) {
            resultPointCallback.foundPossibleResultPoint(new ResultPoint(
                    (endRange[0] + endRange[1]) / 2.0f, rowNumber));
        }

        // Make sure there is a quiet zone at least as big as the end pattern after the barcode.
        int end = endRange[1];
        // The white zone after the end guard must be as wide as the guard and lie inside the row:
        // for a guard at [100, 103), pixels 103 to 105 must be white and the row must be at least
        // 107 wide.
        int quietEnd = end + (end - endRange[0]);
        if (quietEnd >= row.getSize() || !row.isRange(end, quietEnd, false)) {
            throw NotFoundException.getNotFoundInstance();
        }

        String resultString = result.toString();
        // UPC/EAN should never be less than 8 chars
        if (resultString.length() < 8) {
            throw FormatException.getFormatInstance();
        }
        if (!checkChecksum(resultString)) {
            throw ChecksumException.getChecksumInstance();
        }

        float left = (startGuardRange[1] + startGuardRange[0]) / 2.0f;
        float right = (endRange[1] + endRange[0]) / 2.0f;
        BarcodeFormat format = getBarcodeFormat();
        Result decodeResult = new Result(resultString,
                null,
                new ResultPoint[]{new ResultPoint(left, rowNumber), new ResultPoint(right, rowNumber)}, format);

        // Any ReaderException from the extension reader leaves the result without extension data
        // and extensionLength at 0.
        int extensionLength = 0;
        try {
            Result extensionResult = extensionReader.decodeRow(rowNumber, row, endRange[1]);
            decodeResult.putMetadata(ResultMetadataType.UPC_EAN_EXTENSION, extensionResult.getText());
            decodeResult.putAllMetadata(extensionResult.getResultMetadata());
            decodeResult.addResultPoints(extensionResult.getResultPoints());
            extensionLength = extensionResult.getText().length();
        } catch (ReaderException re) {
            // continue
        }
        // When this hint is set, the extension length must appear in it, so a list without 0
        // rejects codes that have no extension; with {2, 5} a bare code throws NotFoundException.
        int[] allowedExtensions = hints == null ? null :
                (int[]) hints.get(DecodeHintType.ALLOWED_EAN_EXTENSIONS);
        if (allowedExtensions != null) {
            boolean valid = false;
            for (int length : allowedExtensions) {
                if (extensionLength == length) {
                    valid = true;
                    break;
                }
            }
            if (!valid) {
                throw NotFoundException.getNotFoundInstance();
            }
        }

        if (format == BarcodeFormat.EAN_13 || format == BarcodeFormat.UPC_A) {
            RangeTable lookup = countryLookup;
            lookup.initIfNeeded();
            // The first three digits as a number, so 036... gives 36.
            int prefix = Integer.parseInt(resultString.substring(0, 3));
            String countryID = null;
            // find the range that holds the three-digit prefix
            int size = lookup.ranges.size();
            // Stops at the first range whose start exceeds the prefix, so ranges must be in
            // ascending start order; a one-element range holds a single prefix, and {300, 379}
            // matches 345.
            for (int i = 0; i < size; i++) {
                int[] range = lookup.ranges.get(i);
                int start = range[0];
                if (prefix < start) {
                    break;
                }
                int rangeEnd = range.length == 1 ? start : range[1];
                if (prefix <= rangeEnd) {
                    countryID = lookup.values.get(i);
                    break;
                }
            }
            if (countryID != null) {
                decodeResult.putMetadata(ResultMetadataType.POSSIBLE_COUNTRY, countryID);
            }
        }

        return decodeResult;
    }

    /**
     * Checks the string as it is; UpcEReader overrides this to expand its eight characters first.
     */
    public boolean checkChecksum(String s) throws FormatException {
        return isChecksumValid(s);
    }

    /**
     * Must append the decoded digits to the builder and return the row offset just past them,
     * where the end guard search begins.
     */
    public abstract int decodeMiddle(BitArray row, int[] startRange, StringBuilder resultString) throws NotFoundException;

    public abstract BarcodeFormat getBarcodeFormat();

}
