/*
 * Serializes a BoardState as its row and column counts, two float offsets and three int pairs
 * (items, reserve, discard), then two cell grids sized from the counts. Grid cells are
 * interleaved: for each cell the current value is written and then the previous one. read
 * allocates both grids from the counts it has just read and fills them in that same order.
 */
package com.nordalia.game;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.nordalia.amt.game.BoardState;

final class LevelSerializer extends Serializer {
  LevelSerializer() {
    // Kryo writes the null marker itself, so write never receives a null board.
    setAcceptsNull(false);
  }

  @Override
  public final void write(Kryo kryo, Output output, Object object) {
    BoardState level = (BoardState) object;
    output.writeInt(level.rows, false);
    output.writeInt(level.columns, false);
    output.writeFloat(level.offsetX);
    output.writeFloat(level.offsetY);
    output.writeInt(level.items.first, false);
    output.writeInt(level.items.second, false);
    output.writeInt(level.reserve.first, false);
    output.writeInt(level.reserve.second, false);
    output.writeInt(level.discard.first, false);
    output.writeInt(level.discard.second, false);
    // One cell per 8 rows or columns plus one: 20 rows give 20/8 + 1 = 3, and 16 rows also give 3
    // because the +1 is always added; grid and previousGrid must be at least this size.
    int cellRows = level.rows / 8 + 1, cellColumns = level.columns / 8 + 1;
    for (int i = 0; i < cellRows; i++) {
      for (int j = 0; j < cellColumns; j++) {
        output.writeInt(level.grid[i][j], false);
        output.writeInt(level.previousGrid[i][j], false);
      }
    }
  }

  @Override
  public final Object read(Kryo kryo, Input input, Class type) {
    BoardState level = new BoardState();
    // Registered right after construction so Kryo's reference tracking knows this board before its
    // fields are read.
    kryo.reference(level);
    level.rows = input.readInt(false);
    level.columns = input.readInt(false);
    level.offsetX = input.readFloat();
    level.offsetY = input.readFloat();
    level.items.first = input.readInt(false);
    level.items.second = input.readInt(false);
    level.reserve.first = input.readInt(false);
    level.reserve.second = input.readInt(false);
    level.discard.first = input.readInt(false);
    level.discard.second = input.readInt(false);
    // Same formula as write, applied to the counts just read; any difference would misalign every
    // value that follows.
    int cellRows = level.rows / 8 + 1, cellColumns = level.columns / 8 + 1;
    level.grid = new int[cellRows][cellColumns];
    level.previousGrid = new int[cellRows][cellColumns];
    for (int i = 0; i < cellRows; i++) {
      for (int j = 0; j < cellColumns; j++) {
        level.grid[i][j] = input.readInt(false);
        level.previousGrid[i][j] = input.readInt(false);
      }
    }
    return level;
  }
}
