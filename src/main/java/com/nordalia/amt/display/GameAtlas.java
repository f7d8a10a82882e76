/*
 * Holds static sprites, particle groups and texture lists, tears them down, and packs tinted tiles
 * and textures onto the HUGE atlas page. disposeAll clears the region lists, passes each particle
 * list to Particle.returnAll, and disposes every sprite plus the cursor and hud, emptying each
 * collection. It reads the lists and the map without null checks, so all of them must exist when
 * it runs. createTileTexture and createTexture each build one pixmap from palette colours, pack it
 * under a name, and dispose their pixmaps after packing.
 */
package com.nordalia.amt.display;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.nordalia.game.AmtGame;
import com.nordalia.game.AtlasManager;
import com.nordalia.game.Atlases;
import com.nordalia.game.RandomUtil;
import com.nordalia.game.RenderUtils;
import com.nordalia.amt.battle.TileTextures;
import com.nordalia.amt.entity.ParticlePiece;
import com.nordalia.amt.entity.Particle;
import com.nordalia.amt.entity.PixelSprite;
import com.nordalia.amt.entity.PlaceholderEntity;
import com.nordalia.amt.entity.SkinCache;

public final class GameAtlas {
    public static TextureRegion backdrop;
    public static Array<PixelSprite> sprites;
    public static Array<PixelSprite> overlays;
    public static Array<PixelSprite> effects;
    public static ObjectMap<TextureRegion, Array<Particle>> groupsByTexture;
    public static Array<ParticlePiece> tileGroups;
    public static PixelSprite cursor;
    public static PlaceholderEntity hud;
    public static TextureRegion brickRegion;
    public static TextureRegion questRegion;
    public static TextureRegion stone0Region;
    public static TextureRegion iceRegion;
    public static TextureRegion stone2Region;
    public static TextureRegion pipeHorizontalRegion;
    public static TextureRegion stone1Region;
    public static TextureRegion pipeVerticalRegion;
    public static Array<TextureRegion> tileTextures;
    public static Array<TextureRegion> questTextures;
    public static Array<Array<TextureRegion>> nestedTiles;
    public static Array<Array<TextureRegion>> nestedRegions;

    public static void disposeAll() {
        // Only the reference is dropped; the backdrop region is not disposed here.
        backdrop = null;

        questTextures.clear();
        tileTextures.clear();

        // Each inner list gets clear() before the outer list does.
        for (int i = 0; i < nestedRegions.size; i++) {
            nestedRegions.get(i).clear();
        }
        nestedRegions.clear();
        for (int i = 0; i < nestedTiles.size; i++) {
            nestedTiles.get(i).clear();
        }
        nestedTiles.clear();

        // Null keys and missing particle lists are skipped. Particles are handed back through
        // returnAll before their list gets clear().
        for (TextureRegion region : groupsByTexture.keys()) {
            if (region != null) {
                Array<Particle> particles = groupsByTexture.get(region);
                if (particles != null) {
                    Particle.returnAll(particles);
                    particles.clear();
                }
            }
        }
        groupsByTexture.clear();

        // cursor is disposed and set to null, so a later disposeAll skips it.
        if (cursor != null) {
            cursor.dispose();
            cursor = null;
        }

        // Each sprite list is disposed element by element and then cleared, in the order sprites,
        // overlays, effects, tile groups.
        for (int i = 0; i < sprites.size; i++) {
            sprites.get(i).dispose();
        }
        sprites.clear();

        for (int i = 0; i < overlays.size; i++) {
            overlays.get(i).dispose();
        }
        overlays.clear();

        for (int i = 0; i < effects.size; i++) {
            effects.get(i).dispose();
        }
        effects.clear();

        for (int i = 0; i < tileGroups.size; i++) {
            tileGroups.get(i).dispose();
        }
        tileGroups.clear();

        // hud is disposed only when set; the field itself is not reset here.
        if (hud != null) {
            hud.dispose();
        }
    }

    /**
     * Builds one shaded tile for palette entry baseColorIndex and packs it on the HUGE page as
     * textureTag followed by variantIndex.
     */
    public static void createTileTexture(int baseColorIndex, int variantIndex, String textureTag, boolean sideVariant) {
        int baseColor = AmtGame.getColorIndices()[baseColorIndex];
        float shadeStep = 0.06f;
        float shadingOffset = 1.5f;
        // For a non-negative index, variantIndex % 4 minus 1.5 gives -1.5, -0.5, 0.5 or 1.5, so
        // the lightness shift is -0.09, -0.03, 0.03 or 0.09. For example, variantIndex 6 gives 2 -
        // 1.5 = 0.5 and a shift of 0.03. A negative index keeps Java's negative remainder: -1
        // gives -2.5.
        float steppedIndex = (variantIndex % 4) - shadingOffset;
        int tintedColor = RenderUtils.adjustLightness(baseColor, shadeStep * steppedIndex);

        int variant;
        if (sideVariant) {
            // randomInt(1) == 0 picks MEDIUM_MIRRORED, and any other value picks MEDIUM_SYMMETRIC.
            variant = RandomUtil.randomInt(1) == 0 ? TileTextures.PatternType.MEDIUM_MIRRORED : TileTextures.PatternType.MEDIUM_SYMMETRIC;
        } else {
            int randomIndex = RandomUtil.randomInt(3);
            // Values 0 to 2 pick large mirrored, large symmetric and medium mirrored, and any
            // other value falls through to MEDIUM_SYMMETRIC.
            variant = randomIndex == 0
                    ? TileTextures.PatternType.LARGE_MIRRORED
                    : randomIndex == 1
                        ? TileTextures.PatternType.LARGE_SYMMETRIC
                        : randomIndex == 2
                            ? TileTextures.PatternType.MEDIUM_MIRRORED
                            : TileTextures.PatternType.MEDIUM_SYMMETRIC;
        }

        // True for negative steps, variantIndex % 4 of 0 or 1. For example, index 5 gives -0.5 and
        // a dark border.
        boolean darkBorder = steppedIndex < 0.0f;
        Pixmap pixmap = TileTextures.createTile(false, sideVariant, tintedColor, variant, darkBorder);
        // For example, tag "t" with variantIndex 5 gives the region name t5.
        String regionName = textureTag + variantIndex;
        Atlases.packImage(Atlases.PageSize.HUGE, pixmap, regionName);
        pixmap.dispose();
    }

    /**
     * Recolours one asset with a single palette colour and packs it on the HUGE page under tag.
     */
    public static void createTexture(String assetName, int paletteIndex, String tag) {
        int[] paletteColors = AmtGame.getColorIndices();
        com.badlogic.gdx.graphics.Texture texture = AtlasManager.getTexture(assetName);
        TextureRegion textureRegion = new TextureRegion(texture);
        Pixmap pixmap = RenderUtils.regionToPixmapFlipped(textureRegion, true, false);

        SkinCache.SkinVariant variant = new SkinCache.SkinVariant(pixmap);
        com.badlogic.gdx.utils.IntArray tintMap = new com.badlogic.gdx.utils.IntArray();
        // The tint map holds one colour, the palette entry at paletteIndex, which is passed to
        // toPixmap.
        tintMap.add(paletteColors[paletteIndex]);

        Pixmap tintedPixmap = variant.toPixmap(tintMap);
        // The image is packed on the HUGE page under tag before any of the intermediate objects
        // are disposed.
        Atlases.packImage(Atlases.PageSize.HUGE, tintedPixmap, tag);
        variant.clear();
        tintedPixmap.dispose();
        pixmap.dispose();
    }
}
