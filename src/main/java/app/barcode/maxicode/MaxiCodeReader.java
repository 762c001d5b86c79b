package app.barcode.maxicode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.maxicode.decoder.Decoder;

import java.util.Map;

/**
 * Decodes a MaxiCode from an image that holds only the barcode.
 */
public final class MaxiCodeReader implements Reader {

    /**
     * Shared empty array, because the results built here carry no result points.
     */
    public static final ResultPoint[] EMPTY_POINTS = new ResultPoint[0];

    public final Decoder decoder = new Decoder();

    /**
     * Decodes without hints. As the PURE_BARCODE hint is then missing, this throws NotFoundException.
     *
     * @return the decoded result
     */
    @Override
    public Result decode(BinaryBitmap image) throws ChecksumException, FormatException, NotFoundException {
        return decode(image, null);
    }

    // Only pure barcodes are read: the PURE_BARCODE hint must be given,
    // and the code is sampled from the bounding box of all set bits
    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints)
            throws ChecksumException, FormatException, NotFoundException {

        if (hints == null || !hints.containsKey(DecodeHintType.PURE_BARCODE)) {
            throw NotFoundException.getNotFoundInstance();
        }

        BitMatrix bits = image.getBlackMatrix();
        int left = bits.getWidth();
        int top = bits.getHeight();
        int width = bits.getRowSize();
        int height = bits.getHeight();

        // bounding box of all set bits; each int of a row packs 32 columns
        int minX = left;
        int maxX = -1;
        int minY = top;
        int maxY = -1;
        for (int y = 0; y < height; y++) {
            int[] row = bits.getRow(y, null).getBitArray();
            for (int x = 0; x < width; x++) {
                int packed = row[x];
                if (packed != 0) {
                    if (y < minY) {
                        minY = y;
                    }
                    if (y > maxY) {
                        maxY = y;
                    }
                    int start = x * Integer.SIZE;
                    if (start < minX) {
                        int offset = 0;
                        // Finds the lowest set bit; the loop ends because packed is not zero. For
                        // packed 0b100, shifts by 31 and 30 give zero and the shift by 29 does
                        // not, so offset is 2.
                        while (packed << Integer.SIZE - 1 - offset == 0) {
                            offset++;
                        }
                        int xx = start + offset;
                        if (xx < minX) {
                            minX = xx;
                        }
                    }
                    if (start + Integer.SIZE - 1 > maxX) {
                        int offset = Integer.SIZE - 1;
                        // Finds the highest set bit by counting down from bit 31; it stops at bit
                        // 0 at the latest because packed is not zero.
                        while (packed >>> offset == 0) {
                            offset--;
                        }
                        int xx = start + offset;
                        if (xx > maxX) {
                            maxX = xx;
                        }
                    }
                }
            }
        }

        // When no set bit is found, maxX and maxY stay -1, so there is no box and decoding fails
        // with NotFoundException.
        int[] enclosingRect = maxX < minX || maxY < minY ? null : new int[]{minX, minY, maxX - minX + 1, maxY - minY + 1};
        if (enclosingRect == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        left = enclosingRect[0];
        top = enclosingRect[1];
        width = enclosingRect[2];
        height = enclosingRect[3];

        // sample the 30 x 33 module grid; odd rows are shifted by half a module
        BitMatrix matrix = new BitMatrix(30, 33);
        for (int y = 0; y < 33; y++) {
            // Samples the middle of each module row. With height 99, row 0 reads pixel 1 and row 1
            // reads pixel 4.
            int yOffset = top + (y * height + height / 2) / 33;
            for (int x = 0; x < 30; x++) {
                // Adding width / 2 on odd rows moves the sample half a module right. With width
                // 90, x 0 reads pixel 1 on even rows and pixel 3 on odd rows.
                int xOffset = left + (x * width + width / 2 + (y & 0x01) * width / 2) / 30;
                if (bits.get(xOffset, yOffset)) {
                    matrix.set(x, y);
                }
            }
        }

        DecoderResult result = decoder.decode(matrix);

        Result r = new Result(
                result.getText(),
                result.getRawBytes(),
                EMPTY_POINTS,
                BarcodeFormat.MAXICODE);
        String ecLevel = result.getECLevel();
        // The level is attached only when the decoder reports one.
        if (ecLevel != null) {
            r.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        return r;
    }

    @Override
    public void reset() {
        // do nothing
    }

}
