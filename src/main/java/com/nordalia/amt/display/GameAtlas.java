package com.nordalia.amt.display;

import com.badlogic.gdx.graphics.g2d.m;
import com.badlogic.gdx.graphics.j;
import com.badlogic.gdx.utils.a_2;
import com.badlogic.gdx.utils.l;
import com.nordalia.game.AmtGame;
import com.nordalia.game.AtlasManager;
import com.nordalia.game.Atlases;
import com.nordalia.game.RandomUtil;
import com.nordalia.game.RenderUtils;
import com.nordalia.amt.battle.TileTextures;
import com.nordalia.amt.entity.Entity;
import com.nordalia.amt.entity.Particle;
import com.nordalia.amt.entity.PixelSprite;
import com.nordalia.amt.entity.PlaceholderEntity;
import com.nordalia.amt.entity.SkinCache;

public final class GameAtlas {
    public static m backdrop;
    public static a_2<PixelSprite> sprites;
    public static a_2<PixelSprite> overlays;
    public static a_2<PixelSprite> effects;
    public static l<m, a_2<Particle>> groupsByTexture;
    public static a_2<Entity> tileGroups;
    public static PixelSprite cursor;
    public static PlaceholderEntity hud;
    public static m drawRegion;
    public static m shadowRegion;
    public static m smileRegion;
    public static m selectRegion;
    public static m focusRegion;
    public static m multiRegion;
    public static m duelRegion;
    public static m shopRegion;
    public static a_2<m> tileTextures;
    public static a_2<m> questTextures;
    public static a_2<a_2<m>> nestedTiles;
    public static a_2<a_2<m>> nestedRegions;

    /**
     * This assumes every list field and groupsByTexture are already assigned. Only backdrop,
     * cursor and hud are allowed to be null here.
     */
    public static void disposeAll() {
        backdrop = null;

        questTextures.d();
        tileTextures.d();

        // Each inner list gets d() before the outer list does.
        for (int i = 0; i < nestedRegions.b; i++) {
            nestedRegions.a(i).d();
        }
        nestedRegions.d();
        for (int i = 0; i < nestedTiles.b; i++) {
            nestedTiles.a(i).d();
        }
        nestedTiles.d();

        // Null keys and missing particle lists are skipped. Particles are handed back through
        // returnAll before their list gets d().
        for (m region : groupsByTexture.c()) {
            if (region != null) {
                a_2<Particle> particles = groupsByTexture.a(region);
                if (particles != null) {
                    Particle.returnAll(particles);
                    particles.d();
                }
            }
        }
        groupsByTexture.a();

        // cursor is cleared after dispose, so calling disposeAll again skips it.
        if (cursor != null) {
            cursor.dispose();
            cursor = null;
        }

        for (int i = 0; i < sprites.b; i++) {
            sprites.a(i).dispose();
        }
        sprites.d();

        for (int i = 0; i < overlays.b; i++) {
            overlays.a(i).dispose();
        }
        overlays.d();

        for (int i = 0; i < effects.b; i++) {
            effects.a(i).dispose();
        }
        effects.d();

        for (int i = 0; i < tileGroups.b; i++) {
            tileGroups.a(i).b();
        }
        tileGroups.d();

        if (hud != null) {
            hud.b();
        }
    }

    /**
     * baseColorIndex must be a valid index into getColorIndices(); otherwise Java throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void createTileTexture(int baseColorIndex, int variantIndex, String textureTag, boolean sideVariant) {
        int baseColor = AmtGame.getColorIndices()[baseColorIndex];
        float shadeStep = 0.06f;
        float shadingOffset = 1.5f;
        // variantIndex % 4 of 0, 1, 2 and 3 gives -1.5, -0.5, 0.5 and 1.5. Scaled by 0.06, that is
        // a lightness shift of -0.09, -0.03, 0.03 or 0.09. A negative variantIndex gives a
        // negative remainder, so -1 becomes -2.5, a shift of -0.15.
        float steppedIndex = (variantIndex % 4) - shadingOffset;
        int tintedColor = RenderUtils.adjustLightness(baseColor, shadeStep * steppedIndex);

        int variant;
        if (sideVariant) {
            variant = RandomUtil.randomInt(1) == 0 ? TileTextures.TileType.TYPE_7 : TileTextures.TileType.TYPE_6;
        } else {
            int randomIndex = RandomUtil.randomInt(3);
            variant = randomIndex == 0
                    ? TileTextures.TileType.TYPE_9
                    : randomIndex == 1
                        ? TileTextures.TileType.TYPE_8
                        : randomIndex == 2
                            ? TileTextures.TileType.TYPE_7
                            : TileTextures.TileType.TYPE_6;
        }

        // True exactly for the two darker steps, when variantIndex % 4 is 0 or 1.
        boolean darkBorder = steppedIndex < 0.0f;
        j pixmap = TileTextures.createTile(false, sideVariant, tintedColor, variant, darkBorder);
        // The region is named by the tag plus the unmodified index, for example "tile" and 5 give
        // "tile5".
        String regionName = textureTag + variantIndex;
        Atlases.packImage(Atlases.PageSize.HUGE, pixmap, regionName);
        pixmap.b();
    }

    /**
     * paletteIndex must be valid for getColorIndices(). The tint map holds only that one colour.
     */
    public static void createTexture(String assetName, int paletteIndex, String tag) {
        int[] paletteColors = AmtGame.getColorIndices();
        com.badlogic.gdx.graphics.l texture = AtlasManager.getTexture(assetName);
        m textureRegion = new m(texture);
        j pixmap = RenderUtils.regionToPixmapFlipped(textureRegion, true, false);

        SkinCache.SkinVariant variant = new SkinCache.SkinVariant(pixmap);
        com.badlogic.gdx.utils.m tintMap = new com.badlogic.gdx.utils.m();
        tintMap.a(paletteColors[paletteIndex]);

        j tintedPixmap = variant.toTexture(tintMap);
        // The image is packed on the HUGE page under tag before any of the intermediate objects
        // get b().
        Atlases.packImage(Atlases.PageSize.HUGE, tintedPixmap, tag);
        variant.clear();
        tintedPixmap.b();
        texture.b();
        pixmap.b();
    }
}
