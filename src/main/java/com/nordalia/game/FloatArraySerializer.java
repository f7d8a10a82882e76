/*
 * Kryo serializer for libGDX FloatArray: a variable-length size followed by each element as a
 * four-byte float, read back into a new FloatArray of the same length.
 */
package com.nordalia.game;

import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

final class FloatArraySerializer extends Serializer {
  /**
   * Kryo handles nulls itself, so write never receives one.
   */
  FloatArraySerializer() {
    setAcceptsNull(false);
  }

  @Override
  public final void write(Kryo kryo, Output output, Object object) {
    FloatArray array = (FloatArray) object;
    int size = array.size;
    output.writeInt(size, true);
    if (size == 0) return;
    for (int i = 0, n = array.size; i < n; i++)
      output.writeFloat(array.get(i));
  }

  @Override
  public final Object read(Kryo kryo, Input input, Class type) {
    FloatArray array = new FloatArray();
    // Registered before reading so references to this array within the stream resolve to it.
    kryo.reference(array);
    int size = input.readInt(true);
    // The array is new, so array.size is 0 and minCapacity equals size; it grows only when size
    // exceeds the default backing length.
    int minCapacity = array.size + size;
    if (minCapacity > array.items.length) array.ensureCapacity(size);
    for (int i = 0; i < size; i++)
      array.add(input.readFloat());
    return array;
  }
}
