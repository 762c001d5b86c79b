/*
 * Checks modular arithmetic in GaloisField.FIELD: every element from 1 to 928 has an inverse, and
 * products, differences and sums wrap around 929.
 */
package app.galois;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ModulusGaloisFieldTest {

  @Test
  public void multipliesAndInvertsModulo929() {
    GaloisField field = GaloisField.FIELD;
    for (int a = 1; a < 929; a++) {
      assertEquals(1, field.multiply(a, field.inverse(a)));
    }
    // 400 × 3 = 1200, and 1200 − 929 = 271.
    assertEquals(1200 - 929, field.multiply(400, 3));
    assertEquals(926, field.subtract(2, 5));
    assertEquals(1, field.add(900, 30));
    // Coefficients run highest degree first, so 5x² is {5, 0, 0}.
    assertArrayEquals(new int[]{5, 0, 0}, field.monomial(2, 5).coefficients);
  }
}
