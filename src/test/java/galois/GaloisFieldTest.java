/*
 * Checks GaloisField arithmetic: each nonzero element times its inverse gives 1, and 0 is skipped
 * because it has no inverse. buildMonomial(2, 5) stores 5x^2 highest degree first as {5, 0, 0},
 * while a zero coefficient yields the shared zero polynomial.
 */
package galois;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class GaloisFieldTest {

  @Test
  public void multipliesAndInverts() {
    GaloisField qr = GaloisField.FIELD_256_285;
    for (int a = 1; a < 256; a++) {
      assertEquals(1, qr.multiply(a, qr.inverse(a)));
    }
    assertEquals(0x1D, qr.multiply(2, 128)); // x^8 reduced by x^8+x^4+x^3+x^2+1
    assertEquals(0, qr.multiply(0, 7));
    GaloisField aztec = GaloisField.FIELD_4096_4201;
    assertEquals(1, aztec.multiply(3000, aztec.inverse(3000)));
    assertArrayEquals(new int[]{5, 0, 0}, qr.buildMonomial(2, 5).coefficients);
    assertSame(qr.zero, qr.buildMonomial(3, 0));
  }
}
