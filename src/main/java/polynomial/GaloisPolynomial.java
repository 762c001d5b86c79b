/*
 * Holds a polynomial over app.galois.GaloisField as an array with the highest degree first,
 * normalised once in the constructor.
 */
package polynomial;

import java.util.Arrays;

import app.galois.GaloisField;

/**
 * A polynomial over a GaloisField, coefficients from the highest degree down. Leading zeros are
 * dropped, so {0, 0, 5} is the constant 5 and {0, 0} the zero polynomial {0}.
 */
public final class GaloisPolynomial {

    public final GaloisField field;
    public final int[] coefficients;

    /**
     * An empty array throws. The loop stops one short of the end, so at least one coefficient
     * always stays: {0, 3, 0, 1} becomes {3, 0, 1}.
     */
    public GaloisPolynomial(GaloisField field, int[] coefficients) {
        if (coefficients.length == 0) {
            throw new IllegalArgumentException();
        }
        this.field = field;
        int firstNonZero = 0;
        while (firstNonZero < coefficients.length - 1 && coefficients[firstNonZero] == 0) {
            firstNonZero++;
        }
        // copyOfRange always makes a new array, so later writes to the caller's array do not reach
        // this one.
        this.coefficients = Arrays.copyOfRange(coefficients, firstNonZero, coefficients.length);
    }
}
