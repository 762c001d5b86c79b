/*
 * Encodes a text as a 120-pixel Data Matrix with ZXing's writer, turns it into an ARGB image and
 * checks that the app's DataMatrixReader reads it back both with the pure-barcode hint and through
 * corner detection.
 */
package app.datamatrix;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.datamatrix.DataMatrixWriter;

import java.util.Collections;

import org.junit.Test;

public class DataMatrixReaderTest {

  /** The same image, read as a pure barcode and found by the corner detector. */
  @Test
  public void decodesPureAndDetected() throws Exception {
    BitMatrix symbol = new DataMatrixWriter().encode("Hello Data Matrix", BarcodeFormat.DATA_MATRIX, 120, 120);
    int[] pixels = new int[120 * 120];
    // Row-major: pixel i sits at x = i % 120, y = i / 120, so pixel 121 is module (1, 1); set
    // modules are black, the rest white.
    for (int i = 0; i < pixels.length; i++) pixels[i] = symbol.get(i % 120, i / 120) ? 0xFF000000 : 0xFFFFFFFF;
    BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(120, 120, pixels)));

    DataMatrixReader reader = new DataMatrixReader();
    assertEquals("Hello Data Matrix",
        reader.decode(image, Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());
    assertEquals("Hello Data Matrix", reader.decode(image).getText());
    // The detector path reports four result points.
    assertEquals(4, reader.decode(image).getResultPoints().length);
  }
}
