/*
 * Kryo serializer for libGDX IntArray: writes a size and then each element as variable-length ints
 * optimized for non-negative values, and reads them back into a new IntArray.
 */
package com.nordalia.game;

import com.badlogic.gdx.utils.IntArray;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

final class IntArraySerializer extends Serializer {
  IntArraySerializer() {
    setAcceptsNull(false);
  }

  @Override
  public final void write(Kryo kryo, Output output, Object object) {
    IntArray array = (IntArray) object;
    int size = array.size;
    output.writeInt(size, true);
    if (size == 0) return;
    for (int i = 0, n = array.size; i < n; i++)
      output.writeInt(array.get(i), true);
  }

  @Override
  public final Object read(Kryo kryo, Input input, Class type) {
    IntArray array = new IntArray();
    kryo.reference(array);
    int size = input.readInt(true);
    // Capacity is reserved once, so adding size elements never regrows the array.
    array.ensureCapacity(size);
    for (int i = 0; i < size; i++)
      array.add(input.readInt(true));
    return array;
  }
}
