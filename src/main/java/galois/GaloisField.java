package galois;

/**
 * <p>
 * Galois field arithmetic over a field of the given size, built from the
 * given primitive polynomial.
 * </p>
 */
public final class GaloisField {

  public static final GaloisField FIELD_4096_4201 = new GaloisField(4201, 4096, 1);
  public static final GaloisField FIELD_1024_1033 = new GaloisField(1033, 1024, 1);
  public static final GaloisField FIELD_64_67 = new GaloisField(67, 64, 1);
  public static final GaloisField FIELD_16_19 = new GaloisField(19, 16, 1);
  public static final GaloisField FIELD_256_285 = new GaloisField(285, 256, 0);
  public static final GaloisField FIELD_256_301 = new GaloisField(301, 256, 1);
  public static final GaloisField DEFAULT_FIELD = FIELD_256_301;
  public static final GaloisField SMALL_FIELD = FIELD_64_67;

  public final int primitive;
  public final int size;
  public final int generatorBase;
  public final int[] expTable;
  public final int[] logTable;
  public final Polynomial zero;
  public final Polynomial one;

  public GaloisField(int primitive, int size, int generatorBase) {

    this.primitive = primitive;
    this.size = size;
    this.generatorBase = generatorBase;

    expTable = new int[size];
    logTable = new int[size];

    int x = 1;

    for (int i = 0; i < size; i++) {

      expTable[i] = x;
      x <<= 1; // x = x * 2; we're assuming the generator alpha is 2

      // On overflow, XOR with the primitive reduces modulo the polynomial and the mask keeps x
      // below size. For FIELD_16_19: 8 doubles to 16, 16 ^ 19 = 3, 3 & 15 = 3.
      if (x >= size) {

        x ^= primitive;
        x &= size - 1;

      }

    }

    // Stops before size - 1 because a primitive polynomial brings expTable[size - 1] back to 1,
    // which would overwrite logTable[1] = 0.
    for (int i = 0; i < size - 1; i++) {
      logTable[expTable[i]] = i;
    }

    // logTable[0] == 0 but this should never be used

    zero = new Polynomial(this, new int[] {0});
    one = new Polynomial(this, new int[] {1});

  }

  public Polynomial buildMonomial(int degree, int coefficient) {

    if (degree < 0) {
      throw new IllegalArgumentException();
    }else if (coefficient == 0) {
      // A zero coefficient returns the shared zero polynomial for any non-negative degree.
      return zero;
    }else{

      int[] coefficients = new int[degree + 1];

      coefficients[0] = coefficient;

      return new Polynomial(this, coefficients);

    }

  }

  /**
   * @param a
   *          a nonzero value of the field
   * @return the invert of a
   */
  public int inverse(int a) {

    if (a == 0) {
      throw new ArithmeticException();
    }

    // For a = alpha^k the inverse is alpha^(size - 1 - k). In GF(16), a = 2 has log 1, so the
    // inverse is expTable[14].
    return expTable[size - logTable[a] - 1];

  }

  /**
   * @param a
   *          some value of the field
   * @param b
   *          some value of the field
   * @return the product of a and b
   */
  public int multiply(int a, int b) {

    if (a == 0 || b == 0) {
      return 0;
    }else{
      // Exponents wrap modulo size - 1, the order of the multiplicative group. Zero has no
      // logarithm, so it is handled above.
      return expTable[(logTable[a] + logTable[b]) % (size - 1)];
    }

  }

  @Override
  public String toString() {
    return "GF(0x" + Integer.toHexString(primitive) + ',' + size + ')';
  }

}
