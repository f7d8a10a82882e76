package com.nordalia.game;

import com.badlogic.gdx.utils.IntArray;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

/**
 * Writes a varint count, then each value as a positive-optimized varint.
 */
final class IntArraySerializer extends Serializer {
  IntArraySerializer() {
    setAcceptsNull(false);
  }

  @Override
  public final void write(Kryo kryo, Output output, Object object) {
    IntArray A = (IntArray) object;
    int l = A.size;
    output.writeInt(l, true);
    if (l == 0) return;
    for (int i = 0, n = A.size; i < n; i++)
      output.writeInt(A.get(i), true);
  }

  @Override
  public final Object read(Kryo kryo, Input input, Class type) {
    IntArray A = new IntArray();
    // Registered before the values are read, matching how the other serializers handle references.
    kryo.reference(A);
    int l = input.readInt(true);
    A.ensureCapacity(l);
    for (int i = 0; i < l; i++)
      A.add(input.readInt(true));
    return A;
  }
}
