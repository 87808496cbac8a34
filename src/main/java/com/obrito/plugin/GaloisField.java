/*
 * Builds arithmetic for a binary finite field of the given size from its primitive polynomial.
 * Exponent and log tables are precomputed, so multiply and inverse are table lookups. Shared
 * instances for several polynomials are exposed as constants, and addition and subtraction are
 * both XOR. The polynomial helpers return GaloisPolynomial objects tied to this field.
 */
package com.obrito.plugin;

public final class GaloisField {
   
   public static final GaloisField FIELD_4201   = new GaloisField(0x1069, 4096, 1); // x^12 + x^6 + x^5 + x^3 + 1
   public static final GaloisField FIELD_1033   = new GaloisField(0x409, 1024, 1); // x^10 + x^3 + 1
   public static final GaloisField FIELD_67     = new GaloisField(0x43, 64, 1); // x^6 + x + 1
   public static final GaloisField FIELD_19     = new GaloisField(0x13, 16, 1); // x^4 + x + 1
   
   public static final GaloisField FIELD_285    = new GaloisField(0x11d, 256, 0); // x^8 + x^4 + x^3 + x^2 + 1
   public static final GaloisField FIELD_301    = new GaloisField(0x12d, 256, 1); // x^8 + x^5 + x^3 + x^2 + 1
   /**
    * These are the same instances as FIELD_301 and FIELD_67, not copies.
    */
   public static final GaloisField ALIAS_FIELD_301      = FIELD_301;
   public static final GaloisField ALIAS_FIELD_67       = FIELD_67;
   
   public final int[] expTable;
   public final int[] logTable;
   public final GaloisPolynomial zeroPoly;
   public final GaloisPolynomial onePoly;
   public final int size;
   public final int primitivePoly;
   public final int generatorBase;
   
   /**
    * Trace for FIELD_19 (size 16, 0x13): doubling gives 1, 2, 4, 8, then 16 is reduced by XOR with
    * 0x13 to 3, then 6, 12, 11 and so on. Each of the 15 nonzero values appears once before the
    * table returns to 1 at index 15.
    */
   public GaloisField(int primitive, int size, int b) {
      this.primitivePoly = primitive;
      this.size = size;
      this.generatorBase = b;
      
      expTable = new int[size];
      logTable = new int[size];
      int x = 1;
      for (int i = 0; i < size; i++) {
         expTable[i] = x;
         x *= 2; // we're assuming the generator alpha is 2
         if (x >= size) {
            x ^= primitive;
            x &= size - 1;
         }
      }
      // Stops at size - 2, so expTable[size - 1], which is 1 again, does not overwrite logTable[1]
      // = 0.
      for (int i = 0; i < size - 1; i++) {
         logTable[expTable[i]] = i;
      }
      // logTable[0] == 0 but this should never be used
      zeroPoly = new GaloisPolynomial(this, new int[] { 0 });
      onePoly = new GaloisPolynomial(this, new int[] { 1 });
   }

   public GaloisPolynomial getZeroPoly() {
      return zeroPoly;
   }

   /**
    * No range check: a must be from 0 to size - 1.
    */
   public int exp(int a) {
      return expTable[a];
   }

   public int log(int a) {
      if (a == 0) {
         throw new IllegalArgumentException();
      }
      return logTable[a];
   }

   /**
    * Index 0 holds the coefficient and the rest are zero, so degree 2 and coefficient 5 give {5,
    * 0, 0}. A zero coefficient returns the shared zero polynomial whatever the degree.
    */
   public GaloisPolynomial buildMonomial(int degree, int coefficient) {
      if (degree < 0) {
         throw new IllegalArgumentException();
      }
      if (coefficient == 0) {
         return zeroPoly;
      }
      int[] coefficients = new int[degree + 1];
      coefficients[0] = coefficient;
      return new GaloisPolynomial(this, coefficients);
   }
   
   public int getGeneratorBase() {
      return generatorBase;
   }

   public int multiply(int a, int b) {
      if (a == 0 || b == 0) {
         return 0;
      }
      // Adds logs modulo size - 1; in FIELD_19, multiply(3, 6) adds logs 4 and 5 and returns
      // expTable[9] = 10.
      return expTable[(logTable[a] + logTable[b]) % (size - 1)];
   }

   public int inverse(int a) {
      if (a == 0) {
         throw new ArithmeticException();
      }
      // In FIELD_19, inverse(2) is expTable[16 - 1 - 1] = 9, and multiply(2, 9) gives 1. For a = 1
      // it reads expTable[size - 1], which is 1.
      return expTable[size - logTable[a] - 1];
   }

   @Override
   public String toString() {
      return "GF(0x" + Integer.toHexString(primitivePoly) +',' + size + ')';
   }
   public static int addOrSubtract(int a, int b) {
      return a ^ b;
   }
}
