package com.nordalia.amt.display;

import com.badlogic.gdx.graphics.g2d.m;
import com.badlogic.gdx.graphics.j;
import com.badlogic.gdx.graphics.l;
import com.nordalia.game.AtlasManager;
import com.nordalia.game.Atlases;
import com.nordalia.game.PaletteManager;
import com.nordalia.game.RandomUtil;
import com.nordalia.game.RenderUtils;
import com.nordalia.amt.battle.TileTextures;
import com.nordalia.amt.collections.PacmanFrames;

/**
 * buildTextures packs SMALL page images under fixed names, and loadRegions looks them up by the
 * same names and counts. A name or count changed in one method must change in the other.
 */
public final class AtlasBuilder {
    public static m[] cornerRegions;
    public static m[] waterRegions;
    public static m[] roadRegions;
    public static m[] roadRegionsPassed;
    public static m[] levelRegions;
    public static m startRegion;
    public static m drawRegion;
    public static m bossRegion;
    public static m shadowRegion;
    public static m smileRegion;
    public static m selectRegion;
    public static m focusRegion;
    public static m multiRegion;
    public static m duelRegion;
    public static m shopRegion;
    public static m questRegion;
    public static m[] endRegions;
    public static m[] idRegions;
    public static m[] tileRegions;
    public static int cornerCount = 0;
    public static int roadCount = 0;

    /**
     * This must run before loadRegions, which sizes cornerRegions and both road arrays from
     * cornerCount and roadCount set here.
     */
    public static void buildTextures() {
        // The global pixmap mode is switched for the 8x8 tiles and restored before the tile generators run.
        int previousMode = j.j();
        j.a(j.a.b);

        int floorColor = PaletteManager.colorAt(0, 2);
        int outlineColor = PaletteManager.currentColors[PaletteManager.currentColors.length - 2];
        int outlineShadow = RenderUtils.blendColors(outlineColor, -1, 0.8f);
        int floorShadow = RenderUtils.blendColors(floorColor, outlineColor, 0.5f);

        int accentColor = PaletteManager.colorAt(1, 2);
        int accentShadow = RenderUtils.blendColors(accentColor, -1, 0.8f);

        int pathColor = PaletteManager.colorAt(2, 1);
        int pathShadow = RenderUtils.blendColors(pathColor, outlineColor, 0.3f);
        int fillColor = PaletteManager.colorAt(3, 1);
        int fillShadow = RenderUtils.blendColors(fillColor, -1, 0.8f);

        l textureAtlas = AtlasManager.getTexture("cornermap.png");
        m atlasRegion = new m(textureAtlas);
        j source = RenderUtils.regionToPixmapFlipped(atlasRegion, true, false);
        // The sheets use the two marker values -1 and 255, and each sheet maps them to its own
        // palette pair.
        RenderUtils.replaceColor(source, -1, floorColor);
        RenderUtils.replaceColor(source, 255, floorShadow);

        // Tile count is source.a_3.b divided by 8 with the remainder dropped: 64 gives 8 tiles and
        // 70 also gives 8. Tile i reads from offset i * 8.
        cornerCount = source.a_3.b / 8;
        for (int i = 0; i < cornerCount; i++) {
            j tile = new j(8, 8, j.c.RGBA8888);
            for (int x = 0; x < tile.a_3.b; x++) {
                for (int y = 0; y < tile.a_3.c; y++) {
                    int color = source.a(i * 8 + x, y);
                    // Only blank pixels in the block with x from 0 to 3 and y from 4 up take
                    // outlineColor. Blank pixels elsewhere are copied unchanged.
                    if (PacmanFrames.isBlank(color) && x <= 3 && y >= 4) {
                        tile.a(x, y, outlineColor);
                    } else {
                        tile.a(x, y, color);
                    }
                }
            }
            Atlases.packImage(Atlases.PageSize.SMALL, tile, "cornerRegion" + i);
            tile.b();
        }
        source.b();
        textureAtlas.b();

        textureAtlas = AtlasManager.getTexture("watermap.png");
        atlasRegion = new m(textureAtlas);
        source = RenderUtils.regionToPixmapFlipped(atlasRegion, true, false);
        // Water maps -1 to the outline colour and 255 to its lightened shade. Pixels are copied
        // without further changes.
        RenderUtils.replaceColor(source, -1, outlineColor);
        RenderUtils.replaceColor(source, 255, outlineShadow);

        int waterCount = source.a_3.b / 8;
        for (int i = 0; i < waterCount; i++) {
            j tile = new j(8, 8, j.c.RGBA8888);
            for (int x = 0; x < tile.a_3.b; x++) {
                for (int y = 0; y < tile.a_3.c; y++) {
                    int color = source.a(i * 8 + x, y);
                    tile.a(x, y, color);
                }
            }
            Atlases.packImage(Atlases.PageSize.SMALL, tile, "waterRegion" + i);
            tile.b();
        }
        source.b();
        textureAtlas.b();

        textureAtlas = AtlasManager.getTexture("roadmap.png");
        atlasRegion = new m(textureAtlas);
        source = RenderUtils.regionToPixmapFlipped(atlasRegion, true, false);
        // The marker order is reversed here compared with the corner sheet: 255 becomes the accent
        // colour and -1 its shade.
        RenderUtils.replaceColor(source, 255, accentColor);
        RenderUtils.replaceColor(source, -1, accentShadow);

        roadCount = source.a_3.b / 8;
        for (int i = 0; i < roadCount; i++) {
            j tile = new j(8, 8, j.c.RGBA8888);
            for (int x = 0; x < tile.a_3.b; x++) {
                for (int y = 0; y < tile.a_3.c; y++) {
                    int color = source.a(i * 8 + x, y);
                    if (PacmanFrames.isBlank(color)) {
                        tile.a(x, y, PaletteManager.colorAt(0, 1));
                    } else {
                        tile.a(x, y, color);
                    }
                }
            }
            Atlases.packImage(Atlases.PageSize.SMALL, tile, "roadRegion" + i);
            tile.b();
        }
        source.b();
        textureAtlas.b();

        // The same sheet is loaded again and coloured with the fill pair for the passed variant.
        textureAtlas = AtlasManager.getTexture("roadmap.png");
        atlasRegion = new m(textureAtlas);
        source = RenderUtils.regionToPixmapFlipped(atlasRegion, true, false);
        RenderUtils.replaceColor(source, 255, fillColor);
        RenderUtils.replaceColor(source, -1, fillShadow);

        // This is set again from the same sheet, so roadRegions and roadRegionsPassed always get
        // equal lengths.
        roadCount = source.a_3.b / 8;
        for (int i = 0; i < roadCount; i++) {
            j tile = new j(8, 8, j.c.RGBA8888);
            for (int x = 0; x < tile.a_3.b; x++) {
                for (int y = 0; y < tile.a_3.c; y++) {
                    int color = source.a(i * 8 + x, y);
                    if (PacmanFrames.isBlank(color)) {
                        tile.a(x, y, PaletteManager.colorAt(0, 1));
                    } else {
                        tile.a(x, y, color);
                    }
                }
            }
            Atlases.packImage(Atlases.PageSize.SMALL, tile, "roadRegionPassed" + i);
            tile.b();
        }
        source.b();
        textureAtlas.b();

        textureAtlas = AtlasManager.getTexture("levelmap.png");
        atlasRegion = new m(textureAtlas);
        source = RenderUtils.regionToPixmapFlipped(atlasRegion, true, false);
        int levelCount = source.a_3.b / 8;
        for (int i = 0; i < levelCount; i++) {
            j tile = new j(8, 8, j.c.RGBA8888);
            int background = 0;
            int foreground = 0;
            String regionName = "";

            // The column index selects the region name and colours. Only indices 0 to 11 have a
            // case.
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
                    foreground = RenderUtils.colorToArgb(com.badlogic.gdx.graphics.b.a("#00000055"));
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

            // The background is filled before the sheet's 255 pixels are painted with foreground.
            // All other pixels keep the background.
            tile.b_3 = background;
            tile.a();

            for (int x = 0; x < tile.a_3.b; x++) {
                for (int y = 0; y < tile.a_3.c; y++) {
                    int color = source.a(i * 8 + x, y);
                    if (!PacmanFrames.isBlank(color) && color == 255) {
                        tile.a(x, y, foreground);
                    }
                }
            }
            Atlases.packImage(Atlases.PageSize.SMALL, tile, regionName);
            tile.b();
        }
        source.b();
        textureAtlas.b();

        // Exactly 128 id and tile regions are packed, matching the two 128-entry arrays in
        // loadRegions.
        for (int i = 0; i < 128; i++) {
            int base = PaletteManager.colorAt(0, 1);
            int lighterIndex = RenderUtils.blendColors(base, -1, 0.85f);
            int darkerIndex = RenderUtils.blendColors(base, 255, 0.85f);
            j tile = new j(8, 8, j.c.RGBA8888);
            tile.b_3 = base;
            tile.a();

            j cachedTile = TileTextures.randomTexture();
            String regionName = "idRegion" + i;
            // The id image is packed before the overlay colour is applied to cachedTile.
            Atlases.packImage(Atlases.PageSize.SMALL, cachedTile, regionName);

            // About half of the tiles get the id pattern drawn centred on them.
            if (RandomUtil.randomUnit() < 0.5f) {
                int overlayColor = RandomUtil.randomBoolean() ? lighterIndex : darkerIndex;
                RenderUtils.fillOpaque(cachedTile, overlayColor);

                // The smaller image is centred with integer halves: sizes 8 and 6 give an inset of
                // 1. An odd difference leaves the extra pixel on the far side.
                int insetX = (tile.a_3.b - cachedTile.a_3.b) / 2;
                int insetY = (tile.a_3.c - cachedTile.a_3.c) / 2;
                tile.a(cachedTile, insetX, insetY);
            }

            cachedTile.b();
            String tileName = "tileRegion" + i;
            Atlases.packImage(Atlases.PageSize.SMALL, tile, tileName);
            tile.b();
        }

        j.a(previousMode);

        for (int i = 0; i < 20; i++) {
            // Indices 0 to 9 use pathColor, 10 uses pathShadow and 11 to 19 use fillColor, which
            // is 10, 1 and 9 tiles.
            int tone = i < 10 ? pathColor : i < 11 ? pathShadow : fillColor;
            int randomIndex = RandomUtil.randomInt(3);
            int tileType = randomIndex == 0
                    ? TileTextures.TileType.TYPE_2
                    : randomIndex == 1
                        ? TileTextures.TileType.TYPE_1
                        : randomIndex == 2
                            ? TileTextures.TileType.TYPE_8
                            : TileTextures.TileType.TYPE_9;

            j tile = TileTextures.createTile(false, false, tone, tileType, false);
            Atlases.packImage(Atlases.PageSize.SMALL, tile, "levelRegion" + i);
            tile.b();
        }

        for (int i = 0; i < 20; i++) {
            // Palettes repeat modulo cycledPalettes.b; with 3 palettes, i = 4 uses entry 1. An
            // empty list makes the int modulo throw ArithmeticException. Each palette needs at
            // least two entries for palette[1].
            int[] palette = PaletteManager.cycledPalettes.a(i % PaletteManager.cycledPalettes.b);
            int tone = palette[1];
            int randomIndex = RandomUtil.randomInt(3);
            int tileType = randomIndex == 0
                    ? TileTextures.TileType.TYPE_2
                    : randomIndex == 1
                        ? TileTextures.TileType.TYPE_1
                        : randomIndex == 2
                            ? TileTextures.TileType.TYPE_8
                            : TileTextures.TileType.TYPE_9;

            j tile = TileTextures.createTile(false, false, tone, tileType, false);
            Atlases.packImage(Atlases.PageSize.SMALL, tile, "endRegion" + i);
            tile.b();
        }
        // Every SMALL page image must be packed before this call.
        Atlases.finishPage(Atlases.PageSize.SMALL);
    }

    /**
     * Run only after buildTextures. Before that, cornerCount and roadCount are still 0 and their
     * arrays come out empty.
     */
    public static void loadRegions() {
        idRegions = new m[128];
        for (int i = 0; i < 128; i++) {
            String regionName = "idRegion" + i;
            idRegions[i] = Atlases.findRegion(Atlases.PageSize.SMALL, regionName);
        }

        // Exactly four water regions are looked up, whatever number the water sheet produced.
        waterRegions = new m[4];
        for (int i = 0; i < 4; i++) {
            waterRegions[i] = Atlases.findRegion(Atlases.PageSize.SMALL, "waterRegion" + i);
        }

        cornerRegions = new m[cornerCount];
        for (int i = 0; i < cornerRegions.length; i++) {
            cornerRegions[i] = Atlases.findRegion(Atlases.PageSize.SMALL, "cornerRegion" + i);
        }

        roadRegions = new m[roadCount];
        for (int i = 0; i < roadRegions.length; i++) {
            roadRegions[i] = Atlases.findRegion(Atlases.PageSize.SMALL, "roadRegion" + i);
        }

        roadRegionsPassed = new m[roadCount];
        for (int i = 0; i < roadRegionsPassed.length; i++) {
            roadRegionsPassed[i] = Atlases.findRegion(Atlases.PageSize.SMALL, "roadRegionPassed" + i);
        }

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

        levelRegions = new m[20];
        // Temporarily overridden while the level and end regions are looked up.
        float previousMax = TileTextures.maxValue;
        TileTextures.maxValue = 0.8f;
        for (int i = 0; i < levelRegions.length; i++) {
            levelRegions[i] = Atlases.findRegion(Atlases.PageSize.SMALL, "levelRegion" + i);
        }

        endRegions = new m[20];
        for (int i = 0; i < endRegions.length; i++) {
            endRegions[i] = Atlases.findRegion(Atlases.PageSize.SMALL, "endRegion" + i);
        }
        TileTextures.maxValue = previousMax;

        // The 128 must match the tileRegion count packed in buildTextures.
        tileRegions = new m[128];
        for (int i = 0; i < 128; i++) {
            tileRegions[i] = Atlases.findRegion(Atlases.PageSize.SMALL, "tileRegion" + i);
        }
    }
}
