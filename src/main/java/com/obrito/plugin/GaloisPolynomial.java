/*
 * Does polynomial arithmetic with coefficients drawn from a GaloisField. Coefficient arithmetic
 * goes through the field's multiply, inverse and static addOrSubtract. Each operation builds a new
 * array and passes it back through the constructor, which strips leading zeros. Because of that
 * stripping, the degree is always the array length minus one and the leading term is always at
 * index 0. That is what getDegree, isZero and divide's loop rely on.
 */
package com.obrito.plugin;

/**
 * A polynomial whose coefficients are elements of a GaloisField. Coefficients run from the
 * highest degree down to the constant term; leading zeros are dropped, so only the zero
 * polynomial starts with 0.
 */
public final class GaloisPolynomial {

    public final GaloisField field;
    public final int[] coefficients;

    public GaloisPolynomial(GaloisField field, int[] coefficients) {
        // An empty array has no degree and is refused; the zero polynomial is {0}.
        if (coefficients.length == 0) {
            throw new IllegalArgumentException();
        }
        this.field = field;
        int length = coefficients.length;
        if (length > 1 && coefficients[0] == 0) {
            int firstNonZero = 1;
            while (firstNonZero < length && coefficients[firstNonZero] == 0) {
                firstNonZero++;
            }
            // All zeros collapse to {0}. For example, {0,0,0} becomes {0}, while {0,0,4,1} becomes
            // {4,1} with degree 1.
            if (firstNonZero == length) {
                this.coefficients = new int[]{0};
            } else {
                this.coefficients = new int[length - firstNonZero];
                System.arraycopy(coefficients, firstNonZero, this.coefficients, 0, this.coefficients.length);
            }
        } else {
            // Without leading zeros, the caller's array is kept rather than copied, so later
            // writes to it change this polynomial.
            this.coefficients = coefficients;
        }
    }

    public int[] getCoefficients() {
        return coefficients;
    }

    public int getDegree() {
        return coefficients.length - 1;
    }

    public boolean isZero() {
        // Holds only because leading zeros were stripped: index 0 can be 0 only in the
        // single-element zero polynomial.
        return coefficients[0] == 0;
    }

    /**
     * The coefficient of x^degree.
     */
    public int getCoefficient(int degree) {
        // Counts from the end, because the array runs highest degree first. For {3,0,5},
        // getCoefficient(0) is 5 and getCoefficient(2) is 3.
        return coefficients[coefficients.length - 1 - degree];
    }

    public GaloisPolynomial addOrSubtract(GaloisPolynomial other) {
        if (isZero()) {
            return other;
        }
        if (other.isZero()) {
            // Returns an existing instance rather than a new one when either side is zero.
            return this;
        }
        int[] smaller = coefficients;
        int[] larger = other.coefficients;
        if (smaller.length > larger.length) {
            int[] temp = smaller;
            smaller = larger;
            larger = temp;
        }
        int[] sum = new int[larger.length];
        int lengthDiff = larger.length - smaller.length;
        // The top lengthDiff terms have no partner in the shorter polynomial and are copied
        // unchanged. For example, {1,2,3} plus {4,5} copies 1, then combines 2 with 4 and 3 with
        // 5.
        System.arraycopy(larger, 0, sum, 0, lengthDiff);
        for (int i = lengthDiff; i < larger.length; i++) {
            sum[i] = GaloisField.addOrSubtract(smaller[i - lengthDiff], larger[i]);
        }
        // The constructor strips any leading zeros left where equal top terms cancelled.
        return new GaloisPolynomial(field, sum);
    }

    public GaloisPolynomial multiply(GaloisPolynomial other) {
        if (isZero() || other.isZero()) {
            return field.getZeroPoly();
        }
        int[] a = coefficients;
        int[] b = other.coefficients;
        // Degrees add, so the product has (a.length-1)+(b.length-1)+1 coefficients. Index i+j
        // works because both arrays run highest degree first.
        int[] product = new int[a.length + b.length - 1];
        for (int i = 0; i < a.length; i++) {
            for (int j = 0; j < b.length; j++) {
                product[i + j] = GaloisField.addOrSubtract(product[i + j], field.multiply(a[i], b[j]));
            }
        }
        return new GaloisPolynomial(field, product);
    }

    public GaloisPolynomial multiply(int scalar) {
        if (scalar == 0) {
            return field.getZeroPoly();
        }
        if (scalar == 1) {
            // Multiplying by 1 returns this same instance.
            return this;
        }
        int[] product = new int[coefficients.length];
        for (int i = 0; i < coefficients.length; i++) {
            product[i] = field.multiply(coefficients[i], scalar);
        }
        return new GaloisPolynomial(field, product);
    }

    /**
     * This polynomial times coefficient * x^degree.
     */
    public GaloisPolynomial multiplyByMonomial(int degree, int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException();
        }
        if (coefficient == 0) {
            return field.getZeroPoly();
        }
        // The extra degree slots stay at Java's default 0, which shifts every term up by degree;
        // for example, {2,1} with degree 2 gives {2c,c,0,0}.
        int[] product = new int[coefficients.length + degree];
        for (int i = 0; i < coefficients.length; i++) {
            product[i] = field.multiply(coefficients[i], coefficient);
        }
        return new GaloisPolynomial(field, product);
    }

    /**
     * Long division: returns { quotient, remainder }.
     */
    public GaloisPolynomial[] divide(GaloisPolynomial other) {
        if (other.isZero()) {
            throw new IllegalArgumentException("Divide by 0");
        }
        GaloisPolynomial quotient = field.getZeroPoly();
        GaloisPolynomial remainder = this;
        // Worked out once: dividing by the divisor's leading coefficient is multiplying by this
        // inverse.
        int inverseDenominatorLeadingTerm = field.inverse(other.getCoefficient(other.getDegree()));
        while (remainder.getDegree() >= other.getDegree() && !remainder.isZero()) {
            int degreeDifference = remainder.getDegree() - other.getDegree();
            // scale is chosen so that term's leading coefficient equals the remainder's, and
            // adding the two then cancels that top term. Each pass therefore lowers the
            // remainder's degree, which ends the loop.
            int scale = field.multiply(remainder.getCoefficient(remainder.getDegree()), inverseDenominatorLeadingTerm);
            GaloisPolynomial term = other.multiplyByMonomial(degreeDifference, scale);
            quotient = quotient.addOrSubtract(field.buildMonomial(degreeDifference, scale));
            remainder = remainder.addOrSubtract(term);
        }
        // The remainder is zero or of lower degree than the divisor.
        return new GaloisPolynomial[]{quotient, remainder};
    }
}
