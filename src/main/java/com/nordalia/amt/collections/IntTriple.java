/*
 * Holds three public mutable ints, with constructors that zero them, set them directly or copy
 * them from another triple.
 */
package com.nordalia.amt.collections;

/**
 * A triple of ints.
 */
public final class IntTriple {
   // ------------------------------------------------------------------------
   public int first;
   public int second;
   public int third;

   // Cleared by default!
   public IntTriple() {
      first = 0;
      second = 0;
      third = 0;
   }

   public IntTriple(int a, int b, int c) {
      first = a;
      second = b;
      third = c;
   }

   /** Copies another triple. */
   public IntTriple(IntTriple other) {
      this.first = other.first;
      this.second = other.second;
      this.third = other.third;
   }
}
