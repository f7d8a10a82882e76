/*
 * Stores a libGDX Color as one packed RGBA8888 int and reads it into a new Color, so each channel
 * round-trips at 8-bit precision.
 */
package com.nordalia.game;

import com.badlogic.gdx.graphics.Color;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

final class ColorSerializer extends Serializer {
  @Override
  public final void write(Kryo kryo, Output output, Object object) {
    Color color = (Color) object;
    // Fixed four-byte int, since packed colours use all 32 bits.
    output.writeInt(Color.rgba8888(color));
  }

  @Override
  public final Object read(Kryo kryo, Input input, Class type) {
    Color color = new Color();
    Color.rgba8888ToColor(color, input.readInt());
    return color;
  }
}
