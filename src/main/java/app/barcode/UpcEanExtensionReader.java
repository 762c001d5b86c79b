/*
 * Decodes the add-on that follows a UPC/EAN code in one row of bits. decodeRow finds the start
 * guard once and hands its range to decodeDigits, first asking for five digits and, if that
 * throws, for two. decodeDigits reads each digit through UpcEanReader.decodeDigit and builds a
 * parity mask from the G-coded digits. It checks that mask against the digits' value and wraps the
 * text in a Result with price or issue-number metadata. The counters and digits buffers are
 * instance fields that every call reuses, so each call overwrites what the previous one left
 * there.
 */
package app.barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitArray;

/**
 * Reads the 5-digit (price) or 2-digit (issue number) add-on that may follow a UPC/EAN code.
 * The digits' L/G parity carries the check: a checksum digit for five digits, value % 4 for two.
 */
public final class UpcEanExtensionReader {

    public static final int[] START_GUARD = {1, 1, 2};
    /**
     * Indexed by the five-digit checksum 0 to 9. Each entry is the mask decodeDigits must build,
     * where a G-coded first digit sets bit 4 and a G-coded last digit sets bit 0.
     */
    public static final int[] CHECK_DIGIT_PARITIES = {0x18, 0x14, 0x12, 0x11, 0x0C, 0x06, 0x03, 0x0A, 0x09, 0x05};

    /**
     * decodeDigit fills these with the four bar and space widths of the digit just read, and their
     * sum moves rowOffset past that digit.
     */
    public final int[] counters = new int[4];
    public final StringBuilder digits = new StringBuilder();

    public Result decodeRow(int rowNumber, BitArray row, int rowOffset) throws NotFoundException {
        int[] startRange = UpcEanReader.findGuardPattern(row, rowOffset, false, START_GUARD, new int[START_GUARD.length]);
        try {
            return decodeDigits(rowNumber, row, startRange, 5);
        } catch (NotFoundException e) {
            // The two-digit attempt reuses the same start range; if it also fails, its
            // NotFoundException leaves decodeRow.
            return decodeDigits(rowNumber, row, startRange, 2);
        }
    }

    public Result decodeDigits(int rowNumber, BitArray row, int[] startRange, int count) throws NotFoundException {
        StringBuilder result = digits;
        result.setLength(0);
        int rowOffset = startRange[1];
        int parity = 0;
        for (int x = 0; x < count && rowOffset < row.getSize(); x++) {
            int bestMatch = UpcEanReader.decodeDigit(row, counters, rowOffset, UpcEanReader.L_AND_G_PATTERNS);
            // Results of 10 and up are the G-coded forms of the same digit, so % 10 gives the
            // digit and bestMatch >= 10 marks the parity below.
            result.append((char) ('0' + bestMatch % 10));
            for (int counter : counters) {
                rowOffset += counter;
            }
            if (bestMatch >= 10) {
                parity |= 1 << (count - 1 - x);
            }
            if (x != count - 1) {
                // skip the 1-1 separator between digits
                rowOffset = row.getNextUnset(row.getNextSet(rowOffset));
            }
        }
        // The loop stops early when the row ends, which leaves fewer digits than were asked for.
        if (result.length() != count) {
            throw NotFoundException.getNotFoundInstance();
        }
        String text = result.toString();
        // For two digits, e.g. "34": 34 % 4 = 2, binary 10, so the first digit must be G-coded and
        // the second L-coded.
        if (count == 2 ? Integer.parseInt(text) % 4 != parity : CHECK_DIGIT_PARITIES[checksum(text)] != parity) {
            throw NotFoundException.getNotFoundInstance();
        }
        Result extension = new Result(text, null, new ResultPoint[]{
                new ResultPoint((startRange[0] + startRange[1]) / 2.0f, rowNumber),
                new ResultPoint(rowOffset, rowNumber)}, BarcodeFormat.UPC_EAN_EXTENSION);
        if (count == 2) {
            extension.putMetadata(ResultMetadataType.ISSUE_NUMBER, Integer.valueOf(text));
        } else {
            String price = price(text);
            if (price != null) {
                extension.putMetadata(ResultMetadataType.SUGGESTED_PRICE, price);
            }
        }
        return extension;
    }

    /**
     * Weights 3 and 9 alternate from the last digit, e.g. 24699 gives 3*(9+6+2) + 9*(9+4) = 168,
     * so 8.
     */
    public static int checksum(String s) {
        int sum = 0;
        for (int i = s.length() - 1; i >= 0; i--) {
            sum += (s.charAt(i) - '0') * ((s.length() - i) % 2 == 1 ? 3 : 9);
        }
        return sum % 10;
    }

    /**
     * The first digit is the currency (0 pound, 5 dollar, other none), the rest the amount in
     * hundredths; 90000 means no price, 99991 complimentary and 99990 used.
     */
    public static String price(String raw) {
        switch (raw) {
            case "90000":
                return null;
            case "99991":
                return "0.00";
            case "99990":
                return "Used";
        }
        // E.g. "51995" gives "$" and amount 1995, so "$19.95"; "50105" gives amount 105, and the
        // padding makes the cents "05", so "$1.05".
        String currency = raw.charAt(0) == '0' ? "\u00a3" : raw.charAt(0) == '5' ? "$" : "";
        int amount = Integer.parseInt(raw.substring(1));
        return currency + amount / 100 + '.' + (amount % 100 < 10 ? "0" : "") + amount % 100;
    }

}
