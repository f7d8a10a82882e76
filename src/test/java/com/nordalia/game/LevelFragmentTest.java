/*
 * Round-trips a MapInfo through Kryo with GridSerializer registered for that class. It sets a few
 * header fields, one tile and its variant, writes them to an in-memory stream and reads them back.
 * It then checks the header values, the set cell and an unset cell.
 */
package com.nordalia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.nordalia.amt.battle.MapInfo;
import com.nordalia.amt.battle.TileType;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** A level fragment goes through GridSerializer as LevelLoader reads it. */
public class LevelFragmentTest {
    @Test
    public void fragmentKeepsHeaderTilesAndVariants() {
        Kryo kryo = new Kryo();
        kryo.register(MapInfo.class, new GridSerializer());
        MapInfo map = new MapInfo(3, 2, 2);
        map.startX = 0;
        map.startY = 1;
        map.endX = 1;
        map.endY = 1;
        // The last constant has the highest ordinal, so the top of the enum's range is checked,
        // not just the first value.
        TileType last = TileType.values()[TileType.values().length - 1];
        map.tiles[1][1] = last;
        map.tileVariants[1][1] = 2;

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Output output = new Output(bytes);
        kryo.writeObject(output, map);
        // Closing flushes Kryo's buffered Output into the byte stream; without it toByteArray
        // could miss the written bytes.
        output.close();
        MapInfo read = kryo.readObject(new Input(bytes.toByteArray()), MapInfo.class);

        assertEquals(3, read.id);
        assertEquals(1, read.startY);
        assertEquals(1, read.endX);
        // Cell (0,0) was never set, so an empty tile must come back as null, not as some default
        // type.
        assertNull(read.tiles[0][0]);
        assertEquals(last, read.tiles[1][1]);
        assertEquals(2, read.tileVariants[1][1]);
    }
}
