/*
 * Builds a set of small 8x8 tiles and reads them back as regions. buildTextures takes each sheet
 * texture from AtlasManager and copies it to a pixmap. It recolours the copy with colours derived
 * from the palette, cuts it into 8x8 columns and packs each tile onto the SMALL atlas page under a
 * prefix plus index, then finishes the page. It also generates random pattern tiles that come from
 * no sheet. loadRegions looks each of those names up into the public static fields. buildTextures
 * sets cornerCount and roadCount and loadRegions sizes its corner and road arrays from them, so
 * calling loadRegions first leaves those arrays empty.
 */
package com.nordalia.amt.display;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.nordalia.game.AtlasManager;
import com.nordalia.game.Atlases;
import com.nordalia.game.PaletteManager;
import com.nordalia.game.RandomUtil;
import com.nordalia.game.RenderUtils;
import com.nordalia.amt.battle.TileTextures;
import com.nordalia.amt.collections.PacmanFrames;

public final class AtlasBuilder {
    public static TextureRegion[] cornerRegions;
    public static TextureRegion[] waterRegions;
    public static TextureRegion[] roadRegions;
    public static TextureRegion[] roadRegionsPassed;
    public static TextureRegion[] levelRegions;
    public static TextureRegion startRegion;
    public static TextureRegion drawRegion;
    public static TextureRegion bossRegion;
    public static TextureRegion shadowRegion;
    public static TextureRegion smileRegion;
    public static TextureRegion selectRegion;
    public static TextureRegion focusRegion;
    public static TextureRegion multiRegion;
    public static TextureRegion duelRegion;
    public static TextureRegion shopRegion;
    public static TextureRegion questRegion;
    public static TextureRegion[] endRegions;
    public static TextureRegion[] idRegions;
    public static TextureRegion[] tileRegions;
    /**
     * Number of 8-pixel columns in the corner sheet. It stays 0 until buildTextures runs, and
     * loadRegions uses it to size cornerRegions.
     */
    public static int cornerCount = 0;
    /**
     * Set in both road passes from the same road sheet, so one value sizes both roadRegions and
     * roadRegionsPassed.
     */
    public static int roadCount = 0;

    public static void buildTextures() {
        // The 8x8 tiles below blend SourceOver, the mode every new pixmap starts with.

        int floorColor = PaletteManager.colorAt(0, 2);
        // Second-to-last palette entry; with 5 colours that is index 3. The palette needs at least
        // two colours.
        int outlineColor = PaletteManager.currentColors[PaletteManager.currentColors.length - 2];
        int outlineShadow = RenderUtils.blendColors(outlineColor, -1, 0.8f);
        int floorShadow = RenderUtils.blendColors(floorColor, outlineColor, 0.5f);

        int accentColor = PaletteManager.colorAt(1, 2);
        int accentShadow = RenderUtils.blendColors(accentColor, -1, 0.8f);

        int pathColor = PaletteManager.colorAt(2, 1);
        int pathShadow = RenderUtils.blendColors(pathColor, outlineColor, 0.3f);
        int fillColor = PaletteManager.colorAt(3, 1);
        int fillShadow = RenderUtils.blendColors(fillColor, -1, 0.8f);

        Texture sheetTexture = AtlasManager.getTexture("cornermap.png");
        TextureRegion sheetRegion = new TextureRegion(sheetTexture);
        // The texture is copied into a pixmap so its pixels can be read and rewritten; only the
        // copy is recoloured.
        Pixmap source = RenderUtils.regionToPixmapFlipped(sheetRegion, true, false);
        // In the RGBA8888 ints Pixmap uses, -1 is opaque white and 255 opaque black. The sheet's
        // white takes the floor colour and its black takes the floor shadow.
        RenderUtils.replaceColor(source, -1, floorColor);
        RenderUtils.replaceColor(source, 255, floorShadow);

        // Tile count is the source width divided by 8 with the remainder dropped: 64 gives 8 tiles and
        // 70 also gives 8. Tile i reads from offset i * 8.
        cornerCount = source.getWidth() / 8;
        for (int i = 0; i < cornerCount; i++) {
            Pixmap tile = new Pixmap(8, 8, Pixmap.Format.RGBA8888);
            for (int x = 0; x < tile.getWidth(); x++) {
                for (int y = 0; y < tile.getHeight(); y++) {
                    int color = source.getPixel(i * 8 + x, y);
                    // Pixels that PacmanFrames.isBlank accepts take the outline colour only in the
                    // lower-left 4x4 quarter (x 0 to 3, y 4 to 7). So a blank pixel at (2, 5)
                    // turns outline, while one at (5, 5) is copied as it is.
                    if (PacmanFrames.isBlank(color) && x <= 3 && y >= 4) {
                        tile.drawPixel(x, y, outlineColor);
                    } else {
                        tile.drawPixel(x, y, color);
                    }
                }
            }
            // Packed as cornerRegion0, cornerRegion1 and so on, the names loadRegions looks up.
            // The tile pixmap is disposed right after.
            Atlases.packImage(Atlases.PageSize.SMALL, tile, "cornerRegion" + i);
            tile.dispose();
        }
        // The sheet pixmap and texture are disposed only after every tile is cut, and the same
        // variables are reused for the next sheet.
        source.dispose();
        sheetTexture.dispose();

        sheetTexture = AtlasManager.getTexture("watermap.png");
        sheetRegion = new TextureRegion(sheetTexture);
        source = RenderUtils.regionToPixmapFlipped(sheetRegion, true, false);
        // The water sheet maps white to the outline colour and black to the outline shadow. Its
        // tiles are copied pixel for pixel with no blank handling.
        RenderUtils.replaceColor(source, -1, outlineColor);
        RenderUtils.replaceColor(source, 255, outlineShadow);

        // Kept local. loadRegions reads exactly four water names, waterRegion0 to waterRegion3,
        // whatever this count is.
        int waterCount = source.getWidth() / 8;
        for (int i = 0; i < waterCount; i++) {
            Pixmap tile = new Pixmap(8, 8, Pixmap.Format.RGBA8888);
            for (int x = 0; x < tile.getWidth(); x++) {
                for (int y = 0; y < tile.getHeight(); y++) {
                    int color = source.getPixel(i * 8 + x, y);
                    tile.drawPixel(x, y, color);
                }
            }
            Atlases.packImage(Atlases.PageSize.SMALL, tile, "waterRegion" + i);
            tile.dispose();
        }
        source.dispose();
        sheetTexture.dispose();

        sheetTexture = AtlasManager.getTexture("roadmap.png");
        sheetRegion = new TextureRegion(sheetTexture);
        source = RenderUtils.regionToPixmapFlipped(sheetRegion, true, false);
        // Black is replaced before white here: black takes the accent colour and white takes the
        // accent shadow.
        RenderUtils.replaceColor(source, 255, accentColor);
        RenderUtils.replaceColor(source, -1, accentShadow);

        roadCount = source.getWidth() / 8;
        for (int i = 0; i < roadCount; i++) {
            Pixmap tile = new Pixmap(8, 8, Pixmap.Format.RGBA8888);
            for (int x = 0; x < tile.getWidth(); x++) {
                for (int y = 0; y < tile.getHeight(); y++) {
                    int color = source.getPixel(i * 8 + x, y);
                    // Blank pixels take palette colour (0, 1), the same base the id and tile
                    // backgrounds use below.
                    if (PacmanFrames.isBlank(color)) {
                        tile.drawPixel(x, y, PaletteManager.colorAt(0, 1));
                    } else {
                        tile.drawPixel(x, y, color);
                    }
                }
            }
            Atlases.packImage(Atlases.PageSize.SMALL, tile, "roadRegion" + i);
            tile.dispose();
        }
        source.dispose();
        sheetTexture.dispose();

        // The road sheet is read again, this time with the fill colour and its shadow in place of
        // the accent pair. It is cut the same way and packed as roadRegionPassed0, 1, and so on.
        sheetTexture = AtlasManager.getTexture("roadmap.png");
        sheetRegion = new TextureRegion(sheetTexture);
        source = RenderUtils.regionToPixmapFlipped(sheetRegion, true, false);
        RenderUtils.replaceColor(source, 255, fillColor);
        RenderUtils.replaceColor(source, -1, fillShadow);

        // Same sheet width as the first road pass, so the value does not change.
        roadCount = source.getWidth() / 8;
        for (int i = 0; i < roadCount; i++) {
            Pixmap tile = new Pixmap(8, 8, Pixmap.Format.RGBA8888);
            for (int x = 0; x < tile.getWidth(); x++) {
                for (int y = 0; y < tile.getHeight(); y++) {
                    int color = source.getPixel(i * 8 + x, y);
                    if (PacmanFrames.isBlank(color)) {
                        tile.drawPixel(x, y, PaletteManager.colorAt(0, 1));
                    } else {
                        tile.drawPixel(x, y, color);
                    }
                }
            }
            Atlases.packImage(Atlases.PageSize.SMALL, tile, "roadRegionPassed" + i);
            tile.dispose();
        }
        source.dispose();
        sheetTexture.dispose();

        sheetTexture = AtlasManager.getTexture("levelmap.png");
        sheetRegion = new TextureRegion(sheetTexture);
        source = RenderUtils.regionToPixmapFlipped(sheetRegion, true, false);
        // Each column of the level sheet becomes one named tile whose two colours depend on its
        // index.
        int levelCount = source.getWidth() / 8;
        for (int i = 0; i < levelCount; i++) {
            Pixmap tile = new Pixmap(8, 8, Pixmap.Format.RGBA8888);
            int background = 0;
            int foreground = 0;
            String regionName = "";

            // Columns 0 to 11 map one-to-one to names. Cases 0, 1, 5, 10 and 11 use the fill
            // colour, 2 and 9 the path shadow and 3 opaque white, each with its background blended
            // with opaque black at 0.8 as foreground. Case 4 has a transparent background with
            // black at alpha 0x55, and cases 6 to 8 have a transparent background with opaque
            // white. A column from 12 up keeps both colours at 0 and the empty name.
            switch (i) {
                case 0:
                    background = fillColor;
                    foreground = RenderUtils.blendColors(fillColor, 255, 0.8f);
                    regionName = "startRegion";
                    break;
                case 1:
                    background = fillColor;
                    foreground = RenderUtils.blendColors(fillColor, 255, 0.8f);
                    regionName = "drawRegion";
                    break;
                case 2:
                    background = pathShadow;
                    foreground = RenderUtils.blendColors(pathShadow, 255, 0.8f);
                    regionName = "bossRegion";
                    break;
                case 3:
                    background = -1;
                    foreground = RenderUtils.blendColors(-1, 255, 0.8f);
                    regionName = "endRegion";
                    break;
                case 4:
                    background = 0;
                    foreground = RenderUtils.colorToArgb(com.badlogic.gdx.graphics.Color.valueOf("#00000055"));
                    regionName = "shadowRegion";
                    break;
                case 5:
                    background = fillColor;
                    foreground = RenderUtils.blendColors(fillColor, 255, 0.8f);
                    regionName = "smileRegion";
                    break;
                case 6:
                    background = 0;
                    foreground = -1;
                    regionName = "selectRegion";
                    break;
                case 7:
                    background = 0;
                    foreground = -1;
                    regionName = "focusRegion";
                    break;
                case 8:
                    background = 0;
                    foreground = -1;
                    regionName = "multiRegion";
                    break;
                case 9:
                    background = pathShadow;
                    foreground = RenderUtils.blendColors(pathShadow, 255, 0.8f);
                    regionName = "duelRegion";
                    break;
                case 10:
                    background = fillColor;
                    foreground = RenderUtils.blendColors(fillColor, 255, 0.8f);
                    regionName = "shopRegion";
                    break;
                case 11:
                    background = fillColor;
                    foreground = RenderUtils.blendColors(fillColor, 255, 0.8f);
                    regionName = "questRegion";
                    break;
            }

            // The whole tile is filled with the background first, so only the marked pixels below
            // differ from it.
            tile.setColor(background);
            tile.fill();

            for (int x = 0; x < tile.getWidth(); x++) {
                for (int y = 0; y < tile.getHeight(); y++) {
                    int color = source.getPixel(i * 8 + x, y);
                    // Only sheet pixels that are exactly opaque black (255) and not blank take the
                    // foreground. Every other pixel keeps the background.
                    if (!PacmanFrames.isBlank(color) && color == 255) {
                        tile.drawPixel(x, y, foreground);
                    }
                }
            }
            Atlases.packImage(Atlases.PageSize.SMALL, tile, regionName);
            tile.dispose();
        }
        source.dispose();
        sheetTexture.dispose();

        // Makes 128 pairs. idRegion i is a random TileTextures pattern, and tileRegion i is an 8x8
        // tile in palette colour (0, 1) that may carry that pattern on top.
        for (int i = 0; i < 128; i++) {
            int base = PaletteManager.colorAt(0, 1);
            // Both overlay shades come from the same base: one is blended with opaque white and
            // one with opaque black, at 0.85.
            int lighterColor = RenderUtils.blendColors(base, -1, 0.85f);
            int darkerColor = RenderUtils.blendColors(base, 255, 0.85f);
            Pixmap tile = new Pixmap(8, 8, Pixmap.Format.RGBA8888);
            tile.setColor(base);
            tile.fill();

            Pixmap cachedTile = TileTextures.randomTexture();
            String regionName = "idRegion" + i;
            // The pattern is packed as TileTextures returned it, before fillOpaque recolours it
            // below.
            Atlases.packImage(Atlases.PageSize.SMALL, cachedTile, regionName);

            // About half of the tiles get the id pattern drawn centred on them.
            if (RandomUtil.randomUnit() < 0.5f) {
                // A second random choice picks the lighter or the darker shade for the pattern.
                int overlayColor = RandomUtil.randomBoolean() ? lighterColor : darkerColor;
                RenderUtils.fillOpaque(cachedTile, overlayColor);

                // Centring offsets. A 6x6 pattern gives (8 - 6) / 2 = 1 on each axis, and a width
                // of 5 gives 3 / 2 = 1, with the remainder dropped.
                int insetX = (tile.getWidth() - cachedTile.getWidth()) / 2;
                int insetY = (tile.getHeight() - cachedTile.getHeight()) / 2;
                tile.drawPixmap(cachedTile, insetX, insetY);
            }

            // Disposed on both paths, whether or not the overlay was drawn.
            cachedTile.dispose();
            String tileName = "tileRegion" + i;
            Atlases.packImage(Atlases.PageSize.SMALL, tile, tileName);
            tile.dispose();
        }

        // Makes twenty level tiles. tone is pathColor for i 0 to 9, pathShadow for i 10 alone and
        // fillColor for i 11 to 19; for example, i = 12 gives fillColor.
        for (int i = 0; i < 20; i++) {
            int tone = i < 10 ? pathColor : i < 11 ? pathShadow : fillColor;
            int randomIndex = RandomUtil.randomInt(3);
            // Values 0, 1 and 2 pick the first three types, and any other value falls through to
            // LARGE_MIRRORED.
            int tileType = randomIndex == 0
                    ? TileTextures.PatternType.SMALL_MIRRORED
                    : randomIndex == 1
                        ? TileTextures.PatternType.SMALL_SYMMETRIC
                        : randomIndex == 2
                            ? TileTextures.PatternType.LARGE_SYMMETRIC
                            : TileTextures.PatternType.LARGE_MIRRORED;

            Pixmap tile = TileTextures.createTile(false, false, tone, tileType, false);
            Atlases.packImage(Atlases.PageSize.SMALL, tile, "levelRegion" + i);
            tile.dispose();
        }

        for (int i = 0; i < 20; i++) {
            // Palettes repeat modulo cycledPalettes.size; with 3 palettes, i = 4 uses entry 1. An
            // empty list makes the int modulo throw ArithmeticException. Each palette needs at
            // least two entries for palette[1].
            int[] palette = PaletteManager.cycledPalettes.get(i % PaletteManager.cycledPalettes.size);
            int tone = palette[1];
            int randomIndex = RandomUtil.randomInt(3);
            int tileType = randomIndex == 0
                    ? TileTextures.PatternType.SMALL_MIRRORED
                    : randomIndex == 1
                        ? TileTextures.PatternType.SMALL_SYMMETRIC
                        : randomIndex == 2
                            ? TileTextures.PatternType.LARGE_SYMMETRIC
                            : TileTextures.PatternType.LARGE_MIRRORED;

            // Each end tile uses the second colour of its cycled palette as its tone and is packed
            // as endRegion i.
            Pixmap tile = TileTextures.createTile(false, false, tone, tileType, false);
            Atlases.packImage(Atlases.PageSize.SMALL, tile, "endRegion" + i);
            tile.dispose();
        }
        // Runs after every packImage call above, so every name this method packs goes onto the
        // SMALL page before it is finished.
        Atlases.finishPage(Atlases.PageSize.SMALL);
    }

    /**
     * Looks up by name each region buildTextures packed. The 128, 4 and 20 sizes are fixed, while
     * the corner and road arrays use the counts buildTextures stored.
     */
    public static void loadRegions() {
        idRegions = new TextureRegion[128];
        for (int i = 0; i < 128; i++) {
            String regionName = "idRegion" + i;
            idRegions[i] = Atlases.findRegion(Atlases.PageSize.SMALL, regionName);
        }

        waterRegions = new TextureRegion[4];
        for (int i = 0; i < 4; i++) {
            waterRegions[i] = Atlases.findRegion(Atlases.PageSize.SMALL, "waterRegion" + i);
        }

        cornerRegions = new TextureRegion[cornerCount];
        for (int i = 0; i < cornerRegions.length; i++) {
            cornerRegions[i] = Atlases.findRegion(Atlases.PageSize.SMALL, "cornerRegion" + i);
        }

        roadRegions = new TextureRegion[roadCount];
        for (int i = 0; i < roadRegions.length; i++) {
            roadRegions[i] = Atlases.findRegion(Atlases.PageSize.SMALL, "roadRegion" + i);
        }

        roadRegionsPassed = new TextureRegion[roadCount];
        for (int i = 0; i < roadRegionsPassed.length; i++) {
            roadRegionsPassed[i] = Atlases.findRegion(Atlases.PageSize.SMALL, "roadRegionPassed" + i);
        }

        // One field per named level-sheet column. For example, questRegion comes from column 11,
        // which needs a sheet at least 96 pixels wide.
        startRegion = Atlases.findRegion(Atlases.PageSize.SMALL, "startRegion");
        bossRegion = Atlases.findRegion(Atlases.PageSize.SMALL, "bossRegion");
        drawRegion = Atlases.findRegion(Atlases.PageSize.SMALL, "drawRegion");
        shadowRegion = Atlases.findRegion(Atlases.PageSize.SMALL, "shadowRegion");
        smileRegion = Atlases.findRegion(Atlases.PageSize.SMALL, "smileRegion");
        selectRegion = Atlases.findRegion(Atlases.PageSize.SMALL, "selectRegion");
        focusRegion = Atlases.findRegion(Atlases.PageSize.SMALL, "focusRegion");
        multiRegion = Atlases.findRegion(Atlases.PageSize.SMALL, "multiRegion");
        duelRegion = Atlases.findRegion(Atlases.PageSize.SMALL, "duelRegion");
        shopRegion = Atlases.findRegion(Atlases.PageSize.SMALL, "shopRegion");
        questRegion = Atlases.findRegion(Atlases.PageSize.SMALL, "questRegion");

        levelRegions = new TextureRegion[20];
        // Temporarily overridden while the level and end regions are looked up.
        float previousMax = TileTextures.maxValue;
        TileTextures.maxValue = 0.8f;
        for (int i = 0; i < levelRegions.length; i++) {
            levelRegions[i] = Atlases.findRegion(Atlases.PageSize.SMALL, "levelRegion" + i);
        }

        endRegions = new TextureRegion[20];
        for (int i = 0; i < endRegions.length; i++) {
            endRegions[i] = Atlases.findRegion(Atlases.PageSize.SMALL, "endRegion" + i);
        }
        // The saved value is put back after both lookups, so later code sees TileTextures.maxValue
        // as it was.
        TileTextures.maxValue = previousMax;

        // Matches the 128 tileRegion names packed by buildTextures.
        tileRegions = new TextureRegion[128];
        for (int i = 0; i < 128; i++) {
            tileRegions[i] = Atlases.findRegion(Atlases.PageSize.SMALL, "tileRegion" + i);
        }
    }
}
