package com.nordalia.game;

import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

final class FloatArraySerializer extends Serializer {
  FloatArraySerializer() {
    setAcceptsNull(false);
  }

  @Override
  public final void write(Kryo kryo, Output output, Object object) {
    FloatArray A = (FloatArray) object;
    int l = A.size;
    output.writeInt(l, true);
    if (l == 0) return;
    for (int i = 0, n = A.size; i < n; i++)
      output.writeFloat(A.get(i));
  }

  @Override
  public final Object read(Kryo kryo, Input input, Class type) {
    FloatArray A = new FloatArray();
    kryo.reference(A);
    int l = input.readInt(true);
    int minCapacity = A.size + l;
    // Storage grows once, to at least 8 slots. For example, a minCapacity of 3 requests 8, and 20
    // requests 20.
    if (minCapacity > A.items.length) A.ensureCapacity(l);
    for (int i = 0; i < l; i++)
      A.add(input.readFloat());
    return A;
  }
}
