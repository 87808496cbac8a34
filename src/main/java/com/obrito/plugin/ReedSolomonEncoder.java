/*
 * Computes Reed-Solomon error-correction codewords over a GaloisField, in place. Generator
 * polynomials are built incrementally from the constant 1 and cached by degree. encode shifts the
 * data polynomial up by the number of EC codewords, divides it by the generator, and writes the
 * remainder into the tail of the same array.
 */
package com.obrito.plugin;

import java.util.ArrayList;
import java.util.List;

public final class ReedSolomonEncoder {
    public final GaloisField field;
    /**
     * Index d holds the generator of degree d; the list only grows, so one instance reuses earlier
     * work across calls.
     */
    public final List<GaloisPolynomial> cachedGenerators;

    public ReedSolomonEncoder(GaloisField field) {
        this.field = field;
        ArrayList<GaloisPolynomial> arrayList = new ArrayList<>();
        this.cachedGenerators = arrayList;
        arrayList.add(new GaloisPolynomial(field, new int[]{1}));
    }

    public final GaloisPolynomial buildGenerator(int degree) {
        if (degree >= this.cachedGenerators.size()) {
            List<GaloisPolynomial> list = this.cachedGenerators;
            GaloisPolynomial lastGenerator = list.get(list.size() - 1);
            for (int d = this.cachedGenerators.size(); d <= degree; d++) {
                GaloisField galoisField = this.field;
                int[] terms = new int[2];
                terms[0] = 1;
                // Each degree multiplies the previous generator by the factor [1, exp(d-1+base)];
                // with base 0, degree 2 uses exp(0) and then exp(1).
                terms[1] = galoisField.exp((d - 1) + galoisField.getGeneratorBase());
                GaloisPolynomial nextGenerator = lastGenerator.multiply(new GaloisPolynomial(galoisField, terms));
                this.cachedGenerators.add(nextGenerator);
                lastGenerator = nextGenerator;
            }
        }
        return this.cachedGenerators.get(degree);
    }

    public void encode(int[] toEncode, int ecBytes) {
        // Zero EC bytes, or no room left for data, throws IllegalArgumentException.
        if (ecBytes != 0) {
            // The array holds data followed by ecBytes slots; for example, length 26 with 10 EC
            // bytes leaves 16 data codewords.
            int dataBytes = toEncode.length - ecBytes;
            if (dataBytes > 0) {
                GaloisPolynomial generator = buildGenerator(ecBytes);
                int[] infoCoefficients = new int[dataBytes];
                System.arraycopy(toEncode, 0, infoCoefficients, 0, dataBytes);
                GaloisPolynomial info = new GaloisPolynomial(this.field, infoCoefficients);
                // Element [1] of divide's result is the remainder, which becomes the EC codewords.
                GaloisPolynomial remainder = info.multiplyByMonomial(ecBytes, 1).divide(generator)[1];
                int[] coefficients = remainder.getCoefficients();
                // The remainder can be shorter than ecBytes when its leading terms are zero. Those
                // slots are zeroed so it stays right-aligned: with 10 EC bytes and 8 coefficients,
                // the first two EC slots become 0.
                int numZeroCoefficients = ecBytes - coefficients.length;
                for (int i = 0; i < numZeroCoefficients; i++) {
                    toEncode[dataBytes + i] = 0;
                }
                System.arraycopy(coefficients, 0, toEncode, dataBytes + numZeroCoefficients, coefficients.length);
                return;
            }
            throw new IllegalArgumentException("No data bytes provided");
        }
        throw new IllegalArgumentException("No error correction bytes");
    }
}
