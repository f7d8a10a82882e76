package com.nordalia.amt.collections;

/**
 * A pair of ints.
 */
public final class IntPair {
   // ----------------------------------
   public int first;
   public int second;

   // Cleared by default!
   public IntPair() {
      first = 0;
      second = 0;
   }

   /**
    * The fields are public, so callers may change them after construction.
    */
   public IntPair(int a, int b) {
      first = a;
      second = b;
   }
}
