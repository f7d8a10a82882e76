/*
 * Serializes a FrameCache as a frame count and then, per frame, its int bag, pixmap width and
 * height, every pixel and the frame index, all as variable-length ints. read rebuilds new
 * CachedFrame objects in exactly that order and wraps them in a new FrameCache. Pixels go column
 * by column (x outer, y inner) on both sides.
 */
package com.nordalia.game;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.nordalia.amt.entity.CachedFrame;
import com.nordalia.amt.entity.FrameCache;

/**
 * The layout per frame is: bag count and values, width, height, pixels, then index.
 */
final class AtlasSerializer extends Serializer {
  @Override
  public final void write(Kryo kryo, Output output, Object object) {
    FrameCache cache = (FrameCache) object;
    int frameCount = cache.frames.size;
    // With false, Kryo zigzag-encodes, so small values of either sign stay short; pixel values
    // with a high alpha byte take the full five bytes each.
    output.writeInt(frameCount, false);
    for (int i = 0; i < frameCount; i++) {
      CachedFrame frame = cache.frames.get(i);
      int n = frame.bag.size;
      output.writeInt(n, false);
      for (int j = 0; j < n; j++) {
        output.writeInt(frame.bag.get(j), false);
      }
      Pixmap pixmap = frame.pixmap;
      int width = pixmap.getWidth();
      int height = pixmap.getHeight();
      output.writeInt(width, false);
      output.writeInt(height, false);
      // Column-major order; read uses the same nesting, and swapping it on one side would
      // transpose the image.
      for (int x = 0; x < width; x++) {
        for (int y = 0; y < height; y++) {
          output.writeInt(pixmap.getPixel(x, y), false);
        }
      }
      output.writeInt(frame.index, false);
    }
  }

  @Override
  public final Object read(Kryo kryo, Input input, Class type) {
    int frameCount = input.readInt(false);
    Array<CachedFrame> frames = new Array<>(frameCount);
    for (int i = 0; i < frameCount; i++) {
      // Fields are filled in the order write emitted them: bag, size, pixels, index.
      CachedFrame frame = new CachedFrame();

      int n = input.readInt(false);
      frame.bag = new IntArray(n);
      for (int j = 0; j < n; j++)
        frame.bag.add(input.readInt(false));

      int width = input.readInt(false);
      int height = input.readInt(false);
      // Rebuilt as RGBA8888 whatever the source format was, matching the RGBA8888 values getPixel
      // returned on write.
      frame.pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
      // Blending is turned off so drawPixel stores each value exactly, alpha included, instead of
      // blending it over the blank pixmap.
      frame.pixmap.setBlending(Pixmap.Blending.None);
      for (int x = 0; x < width; x++) {
        for (int y = 0; y < height; y++) {
          int pixel = input.readInt(false);
          frame.pixmap.drawPixel(x, y, pixel);
        }
      }

      frame.index = input.readInt(false);

      frames.add(frame);
    }

    FrameCache cache = new FrameCache();
    cache.frames = frames;
    return cache;
  }
}
