/*
 * Builds a random battle stage by joining level fragments side by side. readLevelFiles
 * deserializes every .frag file under level/ with Kryo and orders them with the start fragment
 * first, the end fragment last and the middle fragments between. load draws random middle
 * fragments until their widths sum to at least 1200 columns, then wraps them with the start and
 * end fragments. It copies each fragment's tiles and tile heights into a new MatchStage at a
 * running column offset. Spawn tiles become Level cells or occupancy marks instead of stage tiles,
 * and several static Level fields are set along the way.
 */
package com.nordalia.amt.battle.map.loader;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.kryo.io.Input;
import com.nordalia.game.KryoHolder;
import com.nordalia.game.RandomUtil;
import com.nordalia.amt.battle.Level;
import com.nordalia.amt.battle.MapInfo;
import com.nordalia.amt.battle.MatchStage;
import com.nordalia.amt.battle.TileType;
import com.nordalia.amt.display.GameAtlas;
import com.nordalia.amt.entity2.RisingItem;

import java.io.IOException;
import java.io.InputStream;

public final class LevelLoader {

    /**
     * Replaced by every load that finds level data, and the stage load returns is this same
     * object. It keeps its previous value when no fragment files exist.
     */
    public static MatchStage currentMap;

    /**
     * Load a new match stage with a random level configuration.
     *
     * @return the constructed stage or <code>null</code> when no level data is available.
     */
    public static MatchStage load() {
        // Files are read again on every call, so the MapInfo objects and their tile arrays are new
        // for each load and the edits made below don't carry into the next load.
        Array<MapInfo> levels = readLevelFiles();
        MatchStage stage = null;
        if (levels != null && levels.size > 0) {
            // Choose level
            Array<MapInfo> chosenLevels = new Array<MapInfo>();
            int chosenWidth = 0;
            int idx;
            MapInfo mapInfo;
            // Middle fragments are drawn until their summed width reaches 1200. Picks can repeat.
            // With no middle fragments (levels.size - 2 <= 0) the loop is skipped and chosenWidth
            // stays 0.
            while (chosenWidth < 1200 && levels.size - 2 > 0) {
                // Index 0 is the start and levels.size - 1 is the end, so drawing from 1 to
                // levels.size - 2 keeps picks among the middle fragments.
                idx = RandomUtil.randomIntRange(1, levels.size - 2);
                mapInfo = levels.get(idx);
                // The sum can overshoot 1200: middle widths of 500, 500 and 300 stop the loop at
                // 1300.
                chosenWidth += mapInfo.width;
                chosenLevels.add(mapInfo);
            }
            MapInfo start = levels.get(0);
            MapInfo end = levels.get(levels.size - 1);
            chosenLevels.insert(0, start);
            chosenLevels.add(end);

            // Total stage width. A 20-column start, middles summing to 1300 and a 30-column end
            // give width = 1350.
            int width = chosenWidth + start.width + end.width;

            Level.introColumns = start.width - 4;
            Level.finishColumns = end.width;
            currentMap = new MatchStage(width);

            currentMap.paused = false;
            if (currentMap.paused) {
                currentMap.introPending = false;
                currentMap.titleBanner = null;
                currentMap.deadBodies = new Array<>();
                currentMap.deadBodiesSecondary = new Array<>();
                currentMap.leftSprites = new Array<>();
                currentMap.rightSprites = new Array<>();

                Color overlayColor = new Color(Color.BLACK);
                overlayColor.a = 0.5f;
                currentMap.tintAlpha = overlayColor.toFloatBits();
            }

            MapInfo mapInfo0 = chosenLevels.first();
            MapInfo mapInfo1 = chosenLevels.get(chosenLevels.size - 1);
            // Index 1 is the first middle fragment, or the end fragment when no middle fragment
            // was drawn. A fragment drawn more than once appears as the same MapInfo each time, so
            // its other copies lose their enemy spawns too.
            MapInfo nextInfo = chosenLevels.get(1);
            // No enemy spawns in the fragment right after the start
            if (nextInfo.tiles != null) {
                for (int x = 0; x < nextInfo.tiles.length; x++) {
                    for (int y = 0; y < nextInfo.tiles[x].length; y++) {
                        if (nextInfo.tiles[x][y] == TileType.EnemySpaw) {
                            nextInfo.tiles[x][y] = TileType.None;
                        }
                    }
                }
            }

            // The start fragment sits at offset 0, so its startX needs no shift. The spawn column
            // is the stage's last column (1349 when width is 1350), and its row is the end
            // fragment's endY.
            Level.lastCellX = mapInfo0.startX;
            Level.lastCellY = mapInfo0.startY;
            Level.spawnX = width - 1;
            Level.spawnY = mapInfo1.endY;

            // Copy level tiles to stage
            int offsetX = 0;
            // offsetX grows by each fragment's width, so column x of a fragment lands at destX =
            // offsetX + x. With a 20-column start, column 0 of the first middle fragment becomes
            // stage column 20.
            for (int idx0 = 0; idx0 < chosenLevels.size; idx0++) {
                MapInfo info0 = chosenLevels.get(idx0);
                MatchStage currentStage = currentMap;
                if (info0 != null) {
                    for (int x = 0; x < info0.width; x++) {
                        for (int y = 0; y < info0.height; y++) {
                            TileType type = info0.tiles[x][y];
                            // Every cell's height is written to tileHeights below, after clamping,
                            // whether or not the cell is a spawn tile.
                            int height = info0.tileVariants[x][y];
                            int destX = offsetX + x;
                            int destY = y;
                            boolean isSpaw = false;
                            // Only the four spawn types set isSpaw. Every other type, None
                            // included, goes to MatchStage.setTile.
                            switch (type) {
                                case IceSpaw:
                                case FireBallSpaw:
                                case CoinSpaw:
                                case EnemySpaw:
                                    isSpaw = true;
                                    break;
                            }

                            if (isSpaw) {
                                if (type == TileType.CoinSpaw) {
                                    // Skip spawning if Level already marked this cell occupied
                                    if (!Level.isOccupied(destX, destY)) {
                                        // isOccupied is checked with the raw coordinates, but the
                                        // mark itself is written only inside Level.levelWidth by
                                        // Level.levelHeight.
                                        if (destX >= 0 && destY >= 0 && destX < Level.levelWidth && destY < Level.levelHeight) {
                                            Level.occupied[destX][destY] = true;
                                        }

                                        if (currentStage.paused && MatchStage.isOpenCell(destX, destY)) {
                                            RisingItem e = new RisingItem(currentStage);
                                            e.posX = destX * 8 + 2.5f + 1.5f;
                                            e.posY = destY * 8 + 8.0f - 1.5f;
                                            e.startX = e.posX;
                                            e.startY = e.posY;
                                            e.spawnDelay = destX;
                                            e.speedScale = destY;
                                            currentStage.addDebris(e);
                                        }
                                    }
                                } else if (type == TileType.IceSpaw) {
                                    // A cell that already holds something keeps it. Only an empty
                                    // cell gets a randomly chosen tile group region.
                                    if (Level.getCell(destX, destY) == null) {
                                        Level.setCell(destX, destY, GameAtlas.tileGroups.get(RandomUtil.randomInt(GameAtlas.tileGroups.size - 1)));
                                        if (currentStage.paused)
                                            currentStage.spawnTileEntity(destX, destY);
                                    }
                                } else if (type == TileType.FireBallSpaw) {
                                    if (Level.getCell(destX, destY) == null)
                                    {
                                        Level.setCell(destX, destY, GameAtlas.hud);
                                        if (currentStage.paused)
                                            currentStage.spawnTileEntity(destX, destY);
                                    }
                                } else if (type == TileType.EnemySpaw) {
                                    if (Level.getCell(destX, destY) == null)
                                    {
                                        Level.setCell(destX, destY, GameAtlas.effects.get(RandomUtil.randomInt(GameAtlas.effects.size - 1)));
                                        if (currentStage.paused)
                                            currentStage.spawnTileEntity(destX, destY);
                                    }
                                }
                            } else {
                                MatchStage.setTile(destX, destY, type);
                            }
                            // Clamping keeps the tileHeights index inside MatchStage.levelWidth by
                            // levelHeight, so a cell past the right edge writes its height into
                            // the last column. setTile above still received the unclamped
                            // coordinates.
                            if (destX < 0) {
                                destX = 0;
                            } else if (destX >= MatchStage.levelWidth) {
                                destX = MatchStage.levelWidth - 1;
                            }
                            if (destY < 0) {
                                destY = 0;
                            } else if (destY >= MatchStage.levelHeight) {
                                destY = MatchStage.levelHeight - 1;
                            }
                            currentStage.tileHeights[destX][destY] = height;
                        }
                    }
                }
                offsetX += info0.width;
            }

            stage = currentMap;
        }

        return stage;
    }

    private static Array<MapInfo> readLevelFiles() {
        Array<MapInfo> levels = null;
        // Fragments are the .frag entries of the internal level/ directory. With none, levels
        // stays null and load returns null.
        FileHandle filesDir = Gdx.files.internal("level/");
        FileHandle[] files = filesDir.list(".frag");

        if (files != null && files.length > 0) {
            levels = new Array<MapInfo>();
            MapInfo startLevel = null;
            MapInfo endLevel = null;
            for (int idx = 0; idx < files.length; idx++) {
                FileHandle file = files[idx];
                String filename = file.nameWithoutExtension();
                InputStream is = file.read();
                Input input = new Input(is);
                // Each file holds one Kryo-serialized MapInfo. The raw stream is closed after the
                // Input, and an IOException from that close is ignored.
                MapInfo mapInfo = KryoHolder.kryo.readObject(input, MapInfo.class);
                input.close();
                try {
                    is.close();
                } catch (IOException e) {
                }

                // word_0 is held back as the start fragment and word_1 as the end fragment. Every
                // other file becomes a middle fragment, kept in listing order.
                if (filename.equals("word_0")) {
                    startLevel = mapInfo;
                } else if (filename.equals("word_1")) {
                    endLevel = mapInfo;
                } else {
                    levels.add(mapInfo);
                }
            }
            // After these two calls, index 0 is the start and the last index is the end, and load
            // depends on that order.
            levels.insert(0, startLevel);
            levels.add(endLevel);
        }
        return levels;
    }
}
