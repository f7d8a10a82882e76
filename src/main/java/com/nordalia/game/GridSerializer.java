/*
 * Serializes a MapInfo as seven variable-length ints (id, width, height, start and end
 * coordinates) followed by two width-by-height grids: tile types as enum ordinals with -1 for an
 * empty tile, then tile variants. read creates the MapInfo from id, width and height before
 * setting the coordinates and filling both grids. Each grid is walked column by column (x outer, y
 * inner) on both sides, and the two passes must stay in this order.
 */
package com.nordalia.game;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.nordalia.amt.battle.MapInfo;
import com.nordalia.amt.battle.TileType;

final class GridSerializer extends Serializer {
  @Override
  public final void write(Kryo kryo, Output output, Object object) {
    MapInfo info = (MapInfo) object;
    output.writeInt(info.id, false);
    output.writeInt(info.width, false);
    output.writeInt(info.height, false);
    output.writeInt(info.startX, false);
    output.writeInt(info.startY, false);
    output.writeInt(info.endX, false);
    output.writeInt(info.endY, false);
    // Bounds come from info.width and info.height, so both grids must be at least that large.
    for (int x = 0, height = info.height, width = info.width; x < width; x++) {
      for (int y = 0; y < height; y++) {
        TileType tile = info.tiles[x][y];
        // -1 marks an empty tile
        int value = -1;
        // Ordinals tie saved maps to TileType's declaration order; inserting or reordering
        // constants changes what old data reads back as.
        if (tile != null) value = tile.ordinal();
        output.writeInt(value, false);
      }
    }
    // Variants follow all tile types rather than being interleaved with them; read keeps the same
    // two-pass layout.
    for (int x = 0, height = info.height, width = info.width; x < width; x++) {
      for (int y = 0; y < height; y++) {
        output.writeInt(info.tileVariants[x][y], false);
      }
    }
  }

  @Override
  public final Object read(Kryo kryo, Input input, Class type) {
    int id = input.readInt(false);
    int width = input.readInt(false);
    int height = input.readInt(false);
    int startX = input.readInt(false);
    int startY = input.readInt(false);
    int endX = input.readInt(false);
    int endY = input.readInt(false);
    // Width and height are read first so they can size the MapInfo and bound the loops below.
    MapInfo info = new MapInfo(id, width, height);
    info.startX = startX;
    info.startY = startY;
    info.endX = endX;
    info.endY = endY;
    // An ordinal beyond the current constants throws ArrayIndexOutOfBoundsException.
    TileType[] TYPES = TileType.values();
    for (int x = 0; x < width; x++) {
      for (int y = 0; y < height; y++) {
        int tile = input.readInt(false);
        // Any negative value, not only -1, reads back as an empty tile.
        if (tile < 0) info.tiles[x][y] = null;
        else info.tiles[x][y] = TYPES[tile];
      }
    }
    for (int x = 0; x < width; x++) {
      for (int y = 0; y < height; y++) {
        info.tileVariants[x][y] = input.readInt(false);
      }
    }
    return info;
  }
}
