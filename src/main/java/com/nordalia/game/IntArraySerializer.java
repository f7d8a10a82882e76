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
    setAcceptsNull(true);
  }

  @Override
  public final void write(Kryo kryo, Output output, Object object) {
    IntArray A = (IntArray) object;
    int l = A.b;
    output.writeInt(l, true);
    if (l == 0) return;
    for (int i = 0, n = A.b; i < n; i++)
      output.writeInt(A.b(i), true);
  }

  @Override
  public final Object read(Kryo kryo, Input input, Class type) {
    IntArray A = new IntArray();
    // Registered before the values are read, matching how the other serializers handle references.
    kryo.reference(A);
    int l = input.readInt(true);
    A.c(l);
    for (int i = 0; i < l; i++)
      A.a(input.readInt(true));
    return A;
  }
}
