package com.nordalia.amt.display;

import com.badlogic.gdx.graphics.b;
import com.badlogic.gdx.graphics.g2d.m;
import com.badlogic.gdx.graphics.j;
import com.badlogic.gdx.utils.a_2;
import com.badlogic.gdx.utils.l;
import com.badlogic.gdx.utils.o;
import com.nordalia.game.AmtGame;
import com.nordalia.game.AtlasManager;
import com.nordalia.game.Atlases;
import com.nordalia.game.PaletteManager;
import com.nordalia.game.RenderUtils;
import com.nordalia.amt.core.Component;
import com.nordalia.amt.entity.Particle;
import com.nordalia.amt.entity.SkinCache;

/**
 * Static registry of effect and HUD regions. createRegions packs images under fixed names and
 * loadRegions reads them back by the same names, so the two must agree on every name.
 */
public final class EffectAtlas {

    public static m pixelRegion;
    public static a_2<m> pixelRegions;
    public static o<m> pixelAnimations;
    public static l<m, a_2<Particle>> animationMap;
    public static l<m, a_2<Particle>> skillAnimationMap;
    public static m selectedFrame;
    public static m clickFrame;

    public static a_2<m> itemRegions;
    public static m itemBgRegion;
    public static m itemBgTailRegion;
    public static a_2<m> skillRegions;
    public static m coinRegion;
    public static m coinShadowRegion;
    public static m fireballRegion;
    public static m iceballRegion;
    public static m iceballShadowRegion;
    public static m iceballTailRegion;

    public static m heartRegion;
    public static m eraserRegion;
    public static m penRegion;
    public static m colorRegion;
    public static m fontPenRegion;
    public static m fontCloseRegion;

    public static int itemCount = 0;
    public static int skillCount = 0;
    public static int pacmanCount = 0;
    public static a_2<m> pacmanRegions;


    /**
     * Every field is null-checked, so this can run before anything is loaded. Particles are
     * returned before their arrays and maps are emptied. Region arrays are emptied, not replaced.
     */
    public static void disposeAll() {
        if (pixelAnimations != null) {
            pixelAnimations.a();
        }

        if (animationMap != null) {
            l.e<a_2<Particle>> values = animationMap.b();
            values.a();
            while (values.hasNext()) {
                a_2<Particle> array = values.next();
                Particle.returnAll(array);
                array.d();
            }
            animationMap.a();
        }

        if (skillAnimationMap != null) {
            l.e<a_2<Particle>> values = skillAnimationMap.b();
            values.a();
            while (values.hasNext()) {
                a_2<Particle> array = values.next();
                Particle.returnAll(array);
                array.d();
            }
            skillAnimationMap.a();
        }

        if (pixelRegions != null) {
            pixelRegions.d();
        }
        if (itemRegions != null) {
            itemRegions.d();
        }
        if (skillRegions != null) {
            skillRegions.d();
        }
        if (pacmanRegions != null) {
            pacmanRegions.d();
        }
    }

    /**
     * Must run before loadRegions. It allocates the region arrays that loadRegions fills, and it
     * sets itemCount, skillCount and pacmanCount, which bound the lookups there.
     */
    public static void createRegions(int textureIndex) {
        {
            // Pixel
            j pixmap = new j(1, 1, j.c.RGBA8888);
            pixmap.a(b.c);
            pixmap.a();
            // Each group is packed first and finishPage is called after it, so a page is finished
            // only once its images are in.
            Atlases.packImage(textureIndex, pixmap, "pixelRegion");
            Atlases.finishPage(textureIndex);
            pixmap.b();

            // Palette Pixels
            int[] colors = AmtGame.getColorIndices();
            // Five palette pixels are named pixelRegion0 to pixelRegion4, so getColorIndices must
            // return at least five entries.
            for (int i = 0, len = 5; i < len; ++i) {
                pixmap = new j(1, 1, j.c.RGBA8888);
                b color = new b();
                b.a(color, colors[i]);
                color.L = 0.5f;
                pixmap.a(color);
                pixmap.a();
                Atlases.packImage(textureIndex, pixmap, "pixelRegion" + i);
                pixmap.b();
            }
            Atlases.finishPage(textureIndex);

            Component.loadComponents();

            // Selected Frame
            com.badlogic.gdx.graphics.l texture = AtlasManager.getTexture("effects/selected_frame.png");
            m region = new m(texture);
            pixmap = RenderUtils.regionToPixmapFlipped(region, true, false);
            Atlases.packImage(textureIndex, pixmap, "selected_frame");
            Atlases.finishPage(textureIndex);
            pixmap.b();

            // Click Frame
            texture = AtlasManager.getTexture("effects/click_frame.png");
            region = new m(texture);
            pixmap = RenderUtils.regionToPixmapFlipped(region, true, false);
            Atlases.packImage(textureIndex, pixmap, "click_frame");
            Atlases.finishPage(textureIndex);
            pixmap.b();
        }

        // Allocated here only. loadRegions adds to these arrays and relies on them already
        // existing.
        pixelRegions = new a_2<m>();
        itemRegions = new a_2<m>();
        skillRegions = new a_2<m>();
        pacmanRegions = new a_2<m>();
        createItemRegions(textureIndex);
        createPacmanRegions(textureIndex);
    }

    /**
     * disposeAll runs first so the arrays drop entries from an earlier load. createRegions with
     * the same textureIndex must have run before.
     */
    public static void loadRegions(int textureIndex) {
        disposeAll();
        // Palette pixels
        pixelRegion = Atlases.findRegion(textureIndex, "pixelRegion");
        for (int i = 0, len = 5; i < len; ++i) {
            m region = Atlases.findRegion(textureIndex, "pixelRegion" + i);
            pixelRegions.a(region);
        }
        // Particle Animations
        pixelAnimations = Component.createPixelAnimations();
        animationMap = Component.buildAnimationMap(pixelAnimations);
        selectedFrame = Atlases.findRegion(textureIndex, "selected_frame");
        clickFrame = Atlases.findRegion(textureIndex, "click_frame");

        // collectItemRegions must come before the skill map below, because it sets iceballRegion.
        collectItemRegions(textureIndex);
        collectPacmanRegions(textureIndex);
        // Particle Animations
        skillAnimationMap = new l<m, a_2<Particle>>();
        // iceballRegion is split with 1f by 1f cells to give the fountain particles stored in the
        // skill map.
        a_2<m> slices = AtlasManager.split(iceballRegion, 1f, 1f);
        skillAnimationMap.a(iceballRegion, Particle.spawnFramesAligned(slices, iceballRegion, 0.8f, Particle.Effect.FOUNTAIN));
    }

    private static void createPacmanRegions(int textureIndex) {
        com.badlogic.gdx.graphics.l texture = AtlasManager.getTexture("effects/pacman_frames.png");
        m region = new m(texture);
        j pixmap = RenderUtils.regionToPixmapFlipped(region, true, false);

        com.badlogic.gdx.utils.m fromIds = new com.badlogic.gdx.utils.m();
        com.badlogic.gdx.utils.m toIds = new com.badlogic.gdx.utils.m();
        fromIds.a(255);
        toIds.a(PaletteManager.colorAt(1, 1));
        // Only slices[i][0] is packed for each i. pacmanCount = slices.length is the name count
        // that collectPacmanRegions looks up.
        j[][] slices = RenderUtils.splitIntoTiles(pixmap, 8, 8);
        pacmanCount = slices.length;
        for (int i = 0; i < slices.length; ++i) {
            j slice = slices[i][0];
            j newSlice = SkinCache.recolor(slice, fromIds, toIds);
            Atlases.packImage(textureIndex, newSlice, "pacmanRegion" + i);
            newSlice.b();
            slice.b();
        }

        Atlases.finishPage(textureIndex);
        texture.b();
        pixmap.b();
    }

    private static void createItemRegions(int textureIndex) {
        int[] colors = AmtGame.getColorIndices();
        com.badlogic.gdx.graphics.l texture = AtlasManager.getTexture("effects/item_icons.png");
        m region = new m(texture);
        j pixmap = RenderUtils.regionToPixmapFlipped(region, true, false);
        // The three lists each get three entries, added in matching order. mixIds repeats one
        // value throughout, while toIds takes three palette colors.
        com.badlogic.gdx.utils.m fromIds = new com.badlogic.gdx.utils.m();
        com.badlogic.gdx.utils.m toIds = new com.badlogic.gdx.utils.m();
        com.badlogic.gdx.utils.m mixIds = new com.badlogic.gdx.utils.m();
        fromIds.a(0xFFFFFFFF);
        fromIds.a(255);
        fromIds.a(0xFFFF);
        toIds.a(PaletteManager.colorAt(0, 0));
        toIds.a(PaletteManager.colorAt(0, 3));
        toIds.a(PaletteManager.colorAt(1, 1));
        mixIds.a(0xFFFFFFFF);
        mixIds.a(0xFFFFFFFF);
        mixIds.a(0xFFFFFFFF);
        j[][] slices = RenderUtils.splitIntoTiles(pixmap, 5, 5);
        itemCount = slices.length;
        for (int i = 0; i < slices.length; ++i) {
            j slice = slices[i][0];
            j newSlice;
            // Slice 0 alone is recolored with mixIds; every later icon uses toIds.
            if (i == 0) {
                newSlice = SkinCache.recolor(slice, fromIds, mixIds);
            } else {
                newSlice = SkinCache.recolor(slice, fromIds, toIds);
            }
            Atlases.packImage(textureIndex, newSlice, "itemRegion" + i);
            slice.b();
            newSlice.b();
        }
        texture.b();
        pixmap.b();

        // Item selected background
        texture = AtlasManager.getTexture("effects/item_bg.png");
        region = new m(texture);
        j bgSrcOpaque = RenderUtils.regionToPixmapFlipped(region, true, false);

        // One background image is recolored twice: with mixIds as itemBgTail and with toIds as
        // itemBg.
        j bgSrcImg = SkinCache.recolor(bgSrcOpaque, fromIds, mixIds);
        Atlases.packImage(textureIndex, bgSrcImg, "itemBgTail");
        bgSrcImg.b();

        bgSrcImg = SkinCache.recolor(bgSrcOpaque, fromIds, toIds);
        Atlases.packImage(textureIndex, bgSrcImg, "itemBg");
        bgSrcImg.b();
        texture.b();
        bgSrcOpaque.b();
        Atlases.finishPage(textureIndex);

        texture = AtlasManager.getTexture("effects/skill_list.png");
        region = new m(texture);
        j skillSource = RenderUtils.regionToPixmapFlipped(region, true, false);
        SkinCache.SkinVariant variant = new SkinCache.SkinVariant(skillSource);

        com.badlogic.gdx.utils.m colorArray = new com.badlogic.gdx.utils.m();
        colorArray.a(PaletteManager.colorAt(0, 0));
        colorArray.a(PaletteManager.colorAt(3, 0));
        j skillSourceImg = variant.toTexture(colorArray);
        slices = RenderUtils.splitIntoTiles(skillSourceImg, 8, 8);
        skillCount = slices.length;
        int col = 0, row;
        // Columns form the outer loop, but names depend only on row, so with more than one column
        // the same skillRegion names are packed again for each column. collectItemRegions looks up
        // skillRegion0 to skillRegion(skillCount - 1).
        for (int count = slices[0].length; col < count; ++col) {
            for (row = 0; row < slices.length; ++row) {
                j slice = slices[row][col];
                Atlases.packImage(textureIndex, slice, "skillRegion" + row);
                slice.b();
            }
        }
        Atlases.finishPage(textureIndex);
        variant.dispose();
        skillSourceImg.b();
        texture.b();
        skillSource.b();

        texture = AtlasManager.getTexture("effects/coin_frame.png");
        region = new m(texture);
        skillSource = RenderUtils.regionToPixmapFlipped(region, true, false);
        variant = new SkinCache.SkinVariant(skillSource);

        colorArray = new com.badlogic.gdx.utils.m();
        colorArray.a(PaletteManager.colorAt(3, 0));
        j coinSrc = variant.toTexture(colorArray);
        // The coin shadow is a tinted copy of the recolored coin and is packed beside it.
        j coinShadowSrc = RenderUtils.tintOpaque(coinSrc, 68);

        Atlases.packImage(textureIndex, coinSrc, "coinRegion");
        Atlases.packImage(textureIndex, coinShadowSrc, "coinShadowRegion");

        variant.dispose();
        coinSrc.b();
        texture.b();
        skillSource.b();
        coinShadowSrc.b();

        texture = AtlasManager.getTexture("effects/fireball.png");
        region = new m(texture);
        skillSource = RenderUtils.regionToPixmapFlipped(region, true, false);
        variant = new SkinCache.SkinVariant(skillSource);

        colorArray = new com.badlogic.gdx.utils.m();
        // Fire-ball and ice-ball take colors[4] and colors[1] from getColorIndices rather than
        // from PaletteManager.
        colorArray.a(colors[4]);
        coinSrc = variant.toTexture(colorArray);

        Atlases.packImage(textureIndex, coinSrc, "fireballRegion");

        variant.dispose();
        coinSrc.b();
        texture.b();
        skillSource.b();

        texture = AtlasManager.getTexture("effects/iceball.png");
        region = new m(texture);
        skillSource = RenderUtils.regionToPixmapFlipped(region, true, false);
        variant = new SkinCache.SkinVariant(skillSource);

        colorArray = new com.badlogic.gdx.utils.m();
        colorArray.a(colors[1]);
        coinSrc = variant.toTexture(colorArray);
        // One recolored ice-ball image yields three regions: the ball, its shadow and its tail.
        coinShadowSrc = RenderUtils.tintOpaque(coinSrc, 68);
        j projTail = RenderUtils.tintOpaque(coinSrc, 0xffffffff);

        Atlases.packImage(textureIndex, coinSrc, "iceballRegion");
        Atlases.packImage(textureIndex, coinShadowSrc, "iceballShadowRegion");
        Atlases.packImage(textureIndex, projTail, "iceballTailRegion");

        variant.dispose();
        coinSrc.b();
        texture.b();
        skillSource.b();
        coinShadowSrc.b();
        projTail.b();



        // Heart
        texture = AtlasManager.getTexture("effects/heart_frame.png");
        region = new m(texture);
        skillSource = RenderUtils.regionToPixmapFlipped(region, true, false);
        variant = new SkinCache.SkinVariant(skillSource);

        colorArray = new com.badlogic.gdx.utils.m();
        colorArray.a(PaletteManager.colorAt(0, 0));
        coinSrc = variant.toTexture(colorArray);

        Atlases.packImage(textureIndex, coinSrc, "heartRegion");
        variant.dispose();
        coinSrc.b();
        texture.b();
        skillSource.b();

        // Pen
        texture = AtlasManager.getTexture("effects/pen_frame.png");
        region = new m(texture);
        skillSource = RenderUtils.regionToPixmapFlipped(region, true, false);
        variant = new SkinCache.SkinVariant(skillSource);

        colorArray = new com.badlogic.gdx.utils.m();
        colorArray.a(PaletteManager.colorAt(0, 0));
        coinSrc = variant.toTexture(colorArray);

        Atlases.packImage(textureIndex, coinSrc, "fontPenRegion");
        variant.dispose();
        coinSrc.b();
        texture.b();
        skillSource.b();

        // Eraser
        texture = AtlasManager.getTexture("effects/ic_eraser.png");
        region = new m(texture);
        skillSource = RenderUtils.regionToPixmapFlipped(region, true, false);

        Atlases.packImage(textureIndex, skillSource, "eraserRegion");
        texture.b();
        skillSource.b();
        // Pen
        texture = AtlasManager.getTexture("effects/ic_pen.png");
        region = new m(texture);
        skillSource = RenderUtils.regionToPixmapFlipped(region, true, false);

        Atlases.packImage(textureIndex, skillSource, "penRegion");
        texture.b();
        skillSource.b();

        // Color
        texture = AtlasManager.getTexture("effects/ic_color.png");
        region = new m(texture);
        skillSource = RenderUtils.regionToPixmapFlipped(region, true, false);

        Atlases.packImage(textureIndex, skillSource, "colorRegion");
        texture.b();
        skillSource.b();

        // Close
        texture = AtlasManager.getTexture("effects/font_close.png");
        region = new m(texture);
        skillSource = RenderUtils.regionToPixmapFlipped(region, true, false);

        Atlases.packImage(textureIndex, skillSource, "fontCloseRegion");
        texture.b();
        skillSource.b();

        // Finishes the page holding the coin, projectile and icon images packed since the skill
        // list.
        Atlases.finishPage(textureIndex);
    }

    private static void collectPacmanRegions(int textureIndex) {
        for (int i = 0; i < pacmanCount; ++i) {
            com.badlogic.gdx.graphics.g2d.l.a region = Atlases.findRegion(textureIndex, "pacmanRegion" + i);
            pacmanRegions.a(region);
        }
    }

    /**
     * The item and skill loops stop at itemCount and skillCount as set in createItemRegions. Every
     * name here must match a packImage name there.
     */
    private static void collectItemRegions(int textureIndex) {
        for (int i = 0; i < itemCount; ++i) {
            com.badlogic.gdx.graphics.g2d.l.a region = Atlases.findRegion(textureIndex, "itemRegion" + i);
            itemRegions.a(region);
        }
        for (int i = 0; i < skillCount; ++i) {
            com.badlogic.gdx.graphics.g2d.l.a region = Atlases.findRegion(textureIndex, "skillRegion" + i);
            skillRegions.a(region);
        }
        itemBgRegion = Atlases.findRegion(textureIndex, "itemBg");
        itemBgTailRegion = Atlases.findRegion(textureIndex, "itemBgTail");
        coinRegion = Atlases.findRegion(textureIndex, "coinRegion");
        coinShadowRegion = Atlases.findRegion(textureIndex, "coinShadowRegion");
        fireballRegion = Atlases.findRegion(textureIndex, "fireballRegion");
        iceballRegion = Atlases.findRegion(textureIndex, "iceballRegion");
        iceballShadowRegion = Atlases.findRegion(textureIndex, "iceballShadowRegion");
        iceballTailRegion = Atlases.findRegion(textureIndex, "iceballTailRegion");

        heartRegion = Atlases.findRegion(textureIndex, "heartRegion");
        fontPenRegion = Atlases.findRegion(textureIndex, "fontPenRegion");
        fontCloseRegion = Atlases.findRegion(textureIndex, "fontCloseRegion");
        eraserRegion = Atlases.findRegion(textureIndex, "eraserRegion");
        penRegion = Atlases.findRegion(textureIndex, "penRegion");
        colorRegion = Atlases.findRegion(textureIndex, "colorRegion");
    }
}
