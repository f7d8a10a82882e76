/*
 * Kryo serializer for libGDX Array that writes a variable-length size and then each element. When
 * setGenerics has just supplied a final element class, every element is written with that class's
 * serializer; otherwise each element carries its own class tag. The element class is one-shot
 * state: setGenerics sets it, and the next write or read uses it and clears it.
 */
package com.nordalia.game;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

final class ArraySerializer extends Serializer {
  /**
   * Non-null only when setGenerics saw a final element type, so elements need no class tag; read
   * must make the same choice write made or the stream misaligns.
   */
  private Class elementClass;

  ArraySerializer() {
    // Kryo writes the null marker itself, so write and read never see a null Array.
    setAcceptsNull(false);
  }

  @Override
  public final void write(Kryo kryo, Output output, Object object) {
    @SuppressWarnings("unchecked") Array<Object> array = (Array<Object>) object;
    int size = array.size;
    output.writeInt(size, true);
    if (size == 0) {
      // Cleared even for an empty array so the hint can't carry over to the next Array this
      // serializer handles.
      elementClass = null;
      return;
    }
    if (elementClass != null) {
      Serializer serializer = kryo.getSerializer(elementClass);
      // Cleared before the loop so the hint applies only to this array.
      elementClass = null;
      for (Object element : array)
        kryo.writeObjectOrNull(output, element, serializer);
    }
    else {
      for (Object element : array)
        kryo.writeClassAndObject(output, element);
    }
  }

  @Override
  public final Object read(Kryo kryo, Input input, Class type) {
    Array<Object> array = new Array<>();
    // Registered before the elements are read so references back to this array from inside its
    // elements resolve to it.
    kryo.reference(array);
    int size = input.readInt(true);
    array.ensureCapacity(size);
    if (elementClass != null) {
      // A local copy is needed because the field is cleared on the next lines, before the loop
      // uses the class.
      Class elementClass = this.elementClass;
      Serializer serializer = kryo.getSerializer(this.elementClass);
      this.elementClass = null;
      for (int i = 0; i < size; i++) {
        array.add(kryo.readObjectOrNull(input, elementClass, serializer));
      }
    }
    else {
      for (int i = 0; i < size; i++) {
        array.add(kryo.readClassAndObject(input));
      }
    }
    return array;
  }

  @Override
  public final void setGenerics(Kryo kryo, Class[] generics) {
    // Only the first generic argument is used, and only when it is final, since a non-final type
    // could hold subclasses that need their class written.
    if (generics != null && kryo.isFinal(generics[0])) {
      elementClass = generics[0];
    }
    else {
      elementClass = null;
    }
  }
}
