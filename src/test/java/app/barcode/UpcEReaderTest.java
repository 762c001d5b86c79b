/*
 * Builds one barcode row in memory and checks that UpcEReader decodes the UPC-E symbol together
 * with its five-digit add-on, the price taken from that add-on, and four result points.
 */
package app.barcode;

import static org.junit.Assert.assertEquals;

import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.BitArray;
import com.google.zxing.oned.UPCEWriter;

import org.junit.Test;

public class UpcEReaderTest {

  /** A UPC-E row drawn by zxing's writer, followed by a 5-digit price add-on ($24.95, parity GLGLL). */
  @Test
  public void decodesRowWithPriceAddOn() throws Exception {
    BitArray row = new BitArray();
    for (int i = 0; i < 10; i++) row.appendBit(false);
    // The row runs as ten false bits, then the writer's modules for 01234565, then the add-on bits
    // below.
    for (boolean module : new UPCEWriter().encode("01234565")) row.appendBit(module);
    String addOn = "000000000" + "1011" + "0111001" + "01" + "0010011" + "01" + "0011101" + "01" + "0001011" + "01" + "0110001"
        + "0000000000";
    // Each '1' becomes a set bit. The add-on is written out by hand because UPCEWriter draws only
    // the main symbol.
    for (char c : addOn.toCharArray()) row.appendBit(c == '1');

    // Row number 7 and null hints; the row holds a single symbol, so the whole BitArray is
    // searched.
    Result result = new UpcEReader().decodeRow(7, row, null);
    assertEquals("01234565", result.getText());
    assertEquals("52495", result.getResultMetadata().get(ResultMetadataType.UPC_EAN_EXTENSION));
    assertEquals("$24.95", result.getResultMetadata().get(ResultMetadataType.SUGGESTED_PRICE));
    assertEquals(4, result.getResultPoints().length);
  }
}
