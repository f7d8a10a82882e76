package com.nordalia.amt.collections;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.StringBuilder;
import com.nordalia.game.RandomUtil;

/**
 * An unordered set of int keys, stored with cuckoo hashing over three hashes and a small stash.
 * The zero key is kept as a flag instead of in the table.
 */
public final class IntSet {
   public int size;

   /**
    * Reports the zero key first when present, then scans the table and the stash in index order.
    */
   public final static class IntSetIterator {
      public boolean valid = true;

      public final IntSet set;
      public int nextIndex;
      public boolean hasNext;

      public int currentIndex;

      public IntSetIterator (IntSet set) {
         this.set = set;
         nextIndex = -1;
         currentIndex = -2;
         if (this.set.hasZero) {
            hasNext = true;
         } else {
            findNextIndex();
         }
      }

      public final void findNextIndex () {
	     hasNext = false;
		 int[] table = set.keyTable;
		 // Stash entries follow the main table, at capacity up to capacity + stashSize.
		 int n = set.capacity + set.stashSize;
		 while (++nextIndex < n) {
		    if (table[nextIndex] != 0) {
		       hasNext = true;
		       break;
			}
		 }
      }
   }

   /** Contains the key stored in the set at index i, or 0 if there is no key at that index. */
   public int[] keyTable;

   /** Set to true if the set contains the zero key. The zero key is stored implicitly, not in keyTable. */
   boolean hasZero;

   int capacity, stashSize;

   private float loadFactor;
   private int hashShift, mask, threshold;
   private int stashCapacity;
   private int pushIterations;

   /** Creates a new set with an initial capacity of 51 and a load factor of 0.8. */
   public IntSet () {
      // 51 / 0.8 = 63.75, which ceil turns into 64 before MathUtils.nextPowerOfTwo.
      this(51, 0.8f);
   }

   /** Creates a new set sized for the given capacity and load factor. */
   private IntSet (int initialCapacity, float loadFactor) {
      if (initialCapacity < 0) throw new IllegalArgumentException("initialCapacity must be >= 0: " + initialCapacity);
      capacity = MathUtils.nextPowerOfTwo((int)Math.ceil(initialCapacity / loadFactor));
      if (capacity > 1 << 30) throw new IllegalArgumentException("initialCapacity is too large: " + capacity);
      this.loadFactor = loadFactor;
      if (loadFactor <= 0) throw new IllegalArgumentException("loadFactor must be > 0: " + loadFactor);

      threshold = (int)(capacity * loadFactor);
      // mask and hashShift treat capacity as a power of two.
      mask = capacity - 1;
      hashShift = 31 - Integer.numberOfTrailingZeros(capacity);
      // For capacity 64: threshold 51, mask 63, hashShift 25, stashCapacity max(3, 5 * 2) = 10 and
      // pushIterations max(8, 1) = 8.
      stashCapacity = Math.max(3, (int)Math.ceil(Math.log(capacity)) * 2);
      pushIterations = Math.max(Math.min(capacity, 8), (int)Math.sqrt(capacity) / 8);

      keyTable = new int[capacity + stashCapacity];
   }

   public IntSet (IntSet map) {
      // Request a capacity that maps back to the same table size, so copied keys stay at valid positions.
      this((int)Math.floor(map.capacity * map.loadFactor), map.loadFactor);
      stashSize = map.stashSize;
	  // For example, capacity 64 with 0.8 requests 51 and rebuilds 64, so the two table lengths
	  // match.
	  System.arraycopy(map.keyTable, 0, keyTable, 0, map.keyTable.length);
      size = map.size;
      hasZero = map.hasZero;
   }

   /**
    * Cuckoo eviction: the new key overwrites one of its buckets picked at random. The evicted key
    * then tries its own three buckets.
    */
   private void push (int insertKey, int index1, int key1, int index2, int key2, int index3, int key3) {
		int[] table = keyTable;
		int mask = this.mask;
		// Push keys until an empty bucket is found.
		int evictedKey;
		int i = 0, pushIterations = this.pushIterations;
		do {
		   // Replace the key and value for one of the hashes.
			switch (RandomUtil.randomInt(2)) {
				case 0:
					evictedKey = key1;
					table[index1] = insertKey;
				 break;
				case 1:
					evictedKey = key2;
					table[index2] = insertKey;
				 break;
				default:
					evictedKey = key3;
					table[index3] = insertKey;
				 break;
			}

			// If the evicted key hashes to an empty bucket, put it there and stop.
			index1 = evictedKey & mask;
			key1 = table[index1];
			if (key1 == 0) {
				table[index1] = evictedKey;
				if (size++ >= threshold) resize(capacity << 1);
				return;
			}
			index2 = hash2(evictedKey);
			key2 = table[index2];
			if (key2 == 0) {
				table[index2] = evictedKey;
				if (size++ >= threshold) resize(capacity << 1);
				return;
			}
			index3 = hash3(evictedKey);
			key3 = table[index3];
			if (key3 == 0) {
				table[index3] = evictedKey;
				if (size++ >= threshold) resize(capacity << 1);
				return;
			}

			insertKey = evictedKey;

			// After pushIterations displacements, the last evicted key goes to the stash.
			if (++i == pushIterations) break;
		} while (true);

		// Put the evicted key in the stash, growing the table when the stash is full.
		if (stashSize == stashCapacity) {
			resize(capacity << 1);
			add(evictedKey);
		} else {
			keyTable[capacity + stashSize] = evictedKey;
			stashSize++;
			size++;
		}
   }

   /**
    * Rehashes every key from the old table and stash into a fresh table. The zero key is not
    * stored in the table, so size restarts at 1 when it is present.
    */
   private void resize (int newSize) {
      int oldEndIndex = capacity + stashSize;

      capacity = newSize;
      threshold = (int)(newSize * loadFactor);
      mask = newSize - 1;
      hashShift = 31 - Integer.numberOfTrailingZeros(newSize);
      stashCapacity = Math.max(3, (int)Math.ceil(Math.log(newSize)) * 2);
      pushIterations = Math.max(Math.min(newSize, 8), (int)Math.sqrt(newSize) / 8);

      int[] oldKeyTable = keyTable;

      keyTable = new int[newSize + stashCapacity];

      int oldSize = size;
      size = hasZero ? 1 : 0;
      stashSize = 0;
      if (oldSize > 0) {
         for (int i = 0; i < oldEndIndex; i++) {
            int key = oldKeyTable[i];
            if (key != 0) {
               if (key == 0) {
                  hasZero = true;
               } else {
                  int index1 = key & mask;
                  int key1 = keyTable[index1];
                  if (key1 == 0) {
                     keyTable[index1] = key;
                     if (size++ >= threshold) resize(capacity << 1);
                  } else {
                     int index2 = hash2(key);
                     int key2 = keyTable[index2];
                     if (key2 == 0) {
                        keyTable[index2] = key;
                        if (size++ >= threshold) resize(capacity << 1);
                     } else {
                        int index3 = hash3(key);
                        int key3 = keyTable[index3];
                        if (key3 == 0) {
                           keyTable[index3] = key;
                           if (size++ >= threshold) resize(capacity << 1);
                        } else {
                           push(key, index1, key1, index2, key2, index3, key3);
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Multiplies by a constant, folds the high bits down by hashShift, then masks. With capacity 64
    * the result is in 0 to 63.
    */
   private int hash2 (int h) {
      h *= -1262997959;
      return (h ^ h >>> hashShift) & mask;
   }

   private int hash3 (int h) {
      h *= -825114047;
      return (h ^ h >>> hashShift) & mask;
   }

   /** Returns true if the key was not already in the set. */
   public final boolean add (int key) {
	   // The zero key marks empty slots, so it is tracked by the flag alone.
	   if (key == 0) {
		   if (hasZero) return false;
		   hasZero = true;
		   size++;
		   return true;
	   }

	   int[] table = keyTable;
	   int index1 = key & mask;
	   int key1 = table[index1];
	   if (key1 == key) return false;
	   int index2 = hash2(key);
	   int key2 = table[index2];
	   if (key2 == key) return false;
	   int index3 = hash3(key);
	   int key3 = table[index3];
	   if (key3 == key) return false;

	   // Check for existing keys.
	   int i = capacity;
	   for (int n = i + stashSize; i < n; ++i) {
	      if (table[i] == key) return false;
	   }

	   // Insert the key in the normal table if one of the buckets is empty.
	   if (key1 == 0) {
	      table[index1] = key;
	      if (size++ >= threshold) resize(capacity << 1);
	      return true;
	   }
	   if (key2 == 0) {
	      table[index2] = key;
	      if (size++ >= threshold) resize(capacity << 1);
	      return true;
	   }
	   if (key3 == 0) {
	      table[index3] = key;
	      if (size++ >= threshold) resize(capacity << 1);
	      return true;
	   }

	   // All three buckets are occupied.
	   push(key, index1, key1, index2, key2, index3, key3);
	   return true;
   }

	/**
	 * Checks the three buckets, then falls back to a linear stash scan.
	 */
	public final boolean contains (int key) {
		if (key == 0) return hasZero;

		int index = key & mask;
		if (keyTable[index] != key) {
			index = hash2(key);
			if (keyTable[index] != key) {
				index = hash3(key);
				if (keyTable[index] != key) {
					int[] table = keyTable;
					for (int i = capacity, n = capacity + stashSize; i < n; i++)
						if (table[i] == key) return true;
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Layouts may differ between equal sets, so each stored key is looked up in the other set.
	 */
	public final boolean equals (Object obj) {
		if (!(obj instanceof IntSet)) return false;
		IntSet other = (IntSet)obj;
		if (other.size != size || other.hasZero != hasZero) return false;
		for (int i = 0, n = stashSize + capacity; i < n; i++)
			if (keyTable[i] != 0 && !other.contains(keyTable[i])) return false;
		return true;
	}

	/**
	 * A sum is independent of slot position, so equal sets hash equally. The zero key adds
	 * nothing, and overflow wraps.
	 */
	public final int hashCode () {
		int h = 0;
		for (int i = 0, n = stashSize + capacity; i < n; i++) {
			if (keyTable[i] != 0) h += keyTable[i];
		}
		return h;
	}

	public final String toString () {
		if (size == 0) return "[]";
		StringBuilder buffer = new StringBuilder(32);
		buffer.append('[');
		int[] keyTable = this.keyTable;
		// Walks backwards over the whole array, stash slots included. Empty slots hold 0 and are
		// skipped.
		int i = keyTable.length;
		if (!hasZero) {
			while (i-- > 0) {
				int key = keyTable[i];
				if (key == 0) continue;
				buffer.append(key);
				break;
			}
		} else
			buffer.append("0");
		while (i-- > 0) {
			int key = keyTable[i];
			if (key == 0) continue;
			buffer.append(", ");
			buffer.append(key);
		}
		buffer.append(']');
		return buffer.toString();
	}
}
