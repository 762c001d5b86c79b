package app.barcode.maxicode;

import e1.a_2;
import e1.c_2;
import e1.d_2;
import e1.g_2;
import e1.k_2;
import e1.m_2;
import e1.o_2;
import e1.p_2;
import e1.q_2;

import java.util.Map;

import k.j_2;

import l1.e;

import p1.b_2;

/**
 * Decodes a MaxiCode from an image that holds only the barcode.
 */
public final class MaxiCodeReader implements m_2 {

    /**
     * Shared empty array, because the results built here carry no result points.
     */
    public static final q_2[] EMPTY_POINTS = new q_2[0];

    public final b_2 decoder = new b_2(1);

    /**
     * Decodes without hints. As the PURE_BARCODE hint is then missing, this throws k_2.
     *
     * @return the decoded result
     */
    @Override
    public o_2 a(j_2 image) throws c_2, g_2, k_2 {
        return b(image, null);
    }

    // Only pure barcodes are read: the PURE_BARCODE hint must be given,
    // and the code is sampled from the bounding box of all set bits
    @Override
    public o_2 b(j_2 image, Map<d_2, ?> hints)
            throws c_2, g_2, k_2 {

        if (hints == null || !hints.containsKey(d_2.PURE_BARCODE)) {
            throw k_2.p;
        }

        l1.b_2 bits = image.j();
        int left = bits.n;
        int top = bits.o;
        int width = bits.p;
        int height = bits.o;

        // bounding box of all set bits; each int of bits.q packs 32 columns
        int minX = left;
        int maxX = -1;
        int minY = top;
        int maxY = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int packed = bits.q[y * width + x];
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

        int width1 = maxX - minX + 1;
        int height1 = maxY - minY + 1;
        // When no set bit is found, maxX and maxY stay -1, so there is no box and decoding fails
        // with k_2.
        int[] enclosingRect = maxX < minX || maxY < minY ? null : new int[]{minX, minY, width1, height1};
        if (enclosingRect == null) {
            throw k_2.p;
        }

        left = enclosingRect[0];
        top = enclosingRect[1];
        width = enclosingRect[2];
        height = enclosingRect[3];

        // sample the 30 x 33 module grid; odd rows are shifted by half a module
        l1.b_2 matrix = new l1.b_2(30, 33);
        for (int y = 0; y < 33; y++) {
            // Samples the middle of each module row. With height 99, row 0 reads pixel 1 and row 1
            // reads pixel 4.
            int yOffset = top + (y * height + height / 2) / 33;
            for (int x = 0; x < 30; x++) {
                // Adding width / 2 on odd rows moves the sample half a module right. With width
                // 90, x 0 reads pixel 1 on even rows and pixel 3 on odd rows.
                int xOffset = left + (x * width + width / 2 + (y & 0x01) * width / 2) / 30;
                if (bits.b(xOffset, yOffset)) {
                    matrix.f(x, y);
                }
            }
        }

        e result = decoder.c(matrix);

        o_2 r = new o_2(
                (String) result.e,
                (byte[]) result.d,
                EMPTY_POINTS,
                a_2.MAXICODE);
        String ecLevel = (String) result.f;
        // The level is attached only when the decoder reports one.
        if (ecLevel != null) {
            r.b(p_2.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        return r;
    }

    @Override
    public void c() {
        // do nothing
    }

}
