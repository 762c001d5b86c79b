/*
 * Builds power and logarithm tables for integer arithmetic modulo a fixed modulus. It then
 * multiplies and inverts by table lookup, and adds and subtracts by plain modular sums. The shared
 * FIELD instance uses modulus 0x3A1 and generator 3, and the arithmetic methods use the literal
 * 0x3A1 as their modulus.
 */
package app.galois;

import polynomial.GaloisPolynomial;

public final class GaloisField {

    public static final GaloisField FIELD = new GaloisField(0x3A1, 3);

    public final int[] expTable;
    public final int[] logTable;
    public final GaloisPolynomial zero;
    public final GaloisPolynomial one;

    public GaloisField(final int max, final int gen) {
        this.expTable = new int[max];
        this.logTable = new int[max];

        // expTable[k] = gen^k mod max; logTable maps each power back to its exponent
        int val = 1;
        for (int k = 0; k < max; k++) {
            this.expTable[k] = val;
            val = (val * gen) % max;
        }

        for (int k = 0; k < max - 1; k++) {
            this.logTable[this.expTable[k]] = k;
        }

        this.zero = new GaloisPolynomial(this, new int[]{0});
        this.one = new GaloisPolynomial(this, new int[]{1});

    }

    public int add(final int a, final int b) {
        return (a + b) % 0x3A1;
    }

    public GaloisPolynomial monomial(final int degree, final int coeff) {
        if (degree < 0) {
            throw new IllegalArgumentException();
        } else if (coeff == 0) {
            return this.zero;
        } else {
            int[] coeffs = new int[degree + 1];
            // The coefficient sits at index 0 of a degree + 1 array, and every other entry stays
            // 0.
            coeffs[0] = coeff;
            return new GaloisPolynomial(this, coeffs);
        }
    }

    public int inverse(final int a) {
        if (a == 0) {
            throw new ArithmeticException();
        }
        // Picks the exponent that makes the sum 0x3A1 - 1. With FIELD, inverse(3) is
        // expTable[0x3A1 - 2]; multiplying that by 3 reaches exponent 0x3A1 - 1, which wraps to 0
        // and gives 1.
        return this.expTable[0x3A1 - this.logTable[a] - 1];
    }

    public int multiply(final int a, final int b) {
        if (a != 0 && b != 0) {
            // Multiplies by adding logarithms modulo 0x3A1 - 1. With FIELD, multiply(3, 3) reads
            // logTable[3] = 1 twice, sums to 2 and returns expTable[2] = 9.
            return this.expTable[(this.logTable[a] + this.logTable[b]) % (0x3A1 - 1)];
        }
        return 0;

    }

    public int subtract(final int a, final int b) {
        return (a + 0x3A1 - b) % 0x3A1;
    }
}
