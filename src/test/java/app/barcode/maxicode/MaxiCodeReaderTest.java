/*
 * Draws a MaxiCode image by hand and checks that MaxiCodeReader reads it back. The codewords are
 * filled and then protected with zxing's Reed-Solomon encoder, each codeword bit is placed through
 * zxing's own module table, and the pixels pass through a HybridBinarizer before the image is
 * decoded with and without the pure-barcode hint.
 */
package app.barcode.maxicode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonEncoder;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class MaxiCodeReaderTest {

  /**
   * A mode 4 symbol: 144 six-bit codewords (10 primary + 10 check, then 84 secondary with 40 check
   * split into even/odd halves), laid on the 30 x 33 grid by zxing's own module table, one pixel
   * per module, odd rows shifted right by half a module (here one pixel).
   */
  @Test
  public void decodesPureSymbol() throws Exception {
    String text = "HELLO MAXICODE 123";
    int[] codewords = new int[144];
    Arrays.fill(codewords, 33); // pad
    codewords[0] = 4;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      // Characters 0 to 8 fill slots 1 to 9 of the primary message, and the rest start at slot 20,
      // the secondary message. Letters map to 1 to 26 (H becomes 8); other characters keep their
      // char value (a space stays 32).
      codewords[i < 9 ? i + 1 : i + 11] = c >= 'A' && c <= 'Z' ? c - 'A' + 1 : c; // code set A
    }
    ReedSolomonEncoder rs = new ReedSolomonEncoder(GenericGF.MAXICODE_FIELD_64);
    int[] primary = Arrays.copyOf(codewords, 20);
    // Slots 0 to 9 are data; encode writes the 10 check codewords into slots 10 to 19, which are
    // then copied back.
    rs.encode(primary, 10);
    System.arraycopy(primary, 0, codewords, 0, 20);
    for (int half = 0; half < 2; half++) {
      int[] block = new int[62];
      // Secondary slots interleave: half 0 takes 20, 22 and so on, half 1 takes 21, 23 and so on.
      // Check codeword k goes to 20 + 2k + half, so k = 42 of half 0 lands at 104 and k = 61 of
      // half 1 at 143.
      for (int k = 0; k < 42; k++) block[k] = codewords[20 + 2 * k + half];
      rs.encode(block, 20);
      for (int k = 42; k < 62; k++) codewords[20 + 2 * k + half] = block[k];
    }
    // Reading zxing's private BITNR table by reflection places every bit exactly where the decoder
    // will look for it.
    Field table = Class.forName("com.google.zxing.maxicode.decoder.BitMatrixParser").getDeclaredField("BITNR");
    table.setAccessible(true);
    int[][] bitnr = (int[][]) table.get(null);
    int[] pixels = new int[40 * 43];
    Arrays.fill(pixels, 0xFFFFFFFF);
    for (int y = 0; y < 33; y++) {
      for (int x = 0; x < 30; x++) {
        int bit = bitnr[y][x]; // -2: orientation module, always black
        // Bit b is bit 5 - b % 6 of codeword b / 6, most significant first: bit 7 is bit 4 of
        // codeword 1. Cells with any other negative entry stay white.
        if (bit == -2 || bit >= 0 && (codewords[bit / 6] >> (5 - bit % 6) & 1) == 1) {
          // A five-pixel white margin surrounds the 30 by 33 grid inside the 40 by 43 image.
          pixels[(5 + y) * 40 + 5 + x + (y & 1)] = 0xFF000000;
        }
      }
    }
    BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(40, 43, pixels)));

    MaxiCodeReader reader = new MaxiCodeReader();
    assertEquals(text, reader.decode(image, Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());
    // only pure images are read
    assertThrows(NotFoundException.class, () -> reader.decode(image));
  }
}
