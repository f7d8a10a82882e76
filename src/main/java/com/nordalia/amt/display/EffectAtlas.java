/*
 * Builds the shared effect and HUD images into an atlas, then exposes them as static regions.
 * createRegions creates or loads each source image, recolors most of them with palette colors,
 * packs each under a fixed name and closes pages with finishPage. Along the way it records how
 * many item, skill and pacman tiles were cut. loadRegions must follow with the same atlasType: it
 * empties earlier lists through disposeAll, looks every region up by the names used while packing,
 * and builds particle maps from the pixel animations and the iceball region. All state is static,
 * so only one set of regions exists at a time.
 */
package com.nordalia.amt.display;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.IntMap;
import com.nordalia.game.AmtGame;
import com.nordalia.game.AtlasManager;
import com.nordalia.game.Atlases;
import com.nordalia.game.PaletteManager;
import com.nordalia.game.RenderUtils;
import com.nordalia.amt.core.Component;
import com.nordalia.amt.entity.Particle;
import com.nordalia.amt.entity.SkinCache;

public final class EffectAtlas {

    /**
     * The 1x1 white pixel, packed alone on the first page createRegions closes.
     */
    public static TextureRegion pixelRegion;
    /**
     * Five half-transparent 1x1 pixels, one for each of palette entries 0 to 4 from
     * AmtGame.getColorIndices, in that order.
     */
    public static Array<TextureRegion> pixelRegions;
    public static IntMap<TextureRegion> pixelAnimations;
    /**
     * Built by Component.buildAnimationMap from pixelAnimations. disposeAll returns its particles
     * before clearing it.
     */
    public static ObjectMap<TextureRegion, Array<Particle>> animationMap;
    /**
     * Holds a single entry, keyed by iceballRegion, after loadRegions.
     */
    public static ObjectMap<TextureRegion, Array<Particle>> skillAnimationMap;
    public static TextureRegion selectedFrame;
    public static TextureRegion clickFrame;

    public static Array<TextureRegion> itemRegions;
    /**
     * itemBg is the background recolored with toColors, and itemBgTail is the same image recolored
     * with mixColors.
     */
    public static TextureRegion itemBgRegion;
    public static TextureRegion itemBgTailRegion;
    public static Array<TextureRegion> skillRegions;
    public static TextureRegion coinRegion;
    public static TextureRegion coinShadowRegion;
    public static TextureRegion fireballRegion;
    public static TextureRegion iceballRegion;
    public static TextureRegion iceballShadowRegion;
    public static TextureRegion iceballTailRegion;

    public static TextureRegion heartRegion;
    public static TextureRegion eraserRegion;
    public static TextureRegion penRegion;
    public static TextureRegion colorRegion;
    public static TextureRegion fontPenRegion;
    public static TextureRegion fontCloseRegion;

    /**
     * The three counts are set while packing and read by loadRegions to decide how many numbered
     * names to look up, so they stay 0 until createRegions runs.
     */
    public static int itemCount = 0;
    public static int skillCount = 0;
    public static int pacmanCount = 0;
    public static Array<TextureRegion> pacmanRegions;


    /**
     * Each field is checked for null, so this can run before anything is loaded. Lists are cleared
     * rather than replaced, so later loads add into the same arrays. The single-region fields keep
     * their old values until the next lookup.
     */
    public static void disposeAll() {
        if (pixelAnimations != null) {
            pixelAnimations.clear();
        }

        if (animationMap != null) {
            ObjectMap.Values<Array<Particle>> values = animationMap.values();
            values.reset();
            while (values.hasNext()) {
                // Each list goes to Particle.returnAll before being cleared, and the map is
                // emptied afterwards.
                Array<Particle> array = values.next();
                Particle.returnAll(array);
                array.clear();
            }
            animationMap.clear();
        }

        if (skillAnimationMap != null) {
            ObjectMap.Values<Array<Particle>> values = skillAnimationMap.values();
            values.reset();
            while (values.hasNext()) {
                Array<Particle> array = values.next();
                Particle.returnAll(array);
                array.clear();
            }
            skillAnimationMap.clear();
        }

        if (pixelRegions != null) {
            pixelRegions.clear();
        }
        if (itemRegions != null) {
            itemRegions.clear();
        }
        if (skillRegions != null) {
            skillRegions.clear();
        }
        if (pacmanRegions != null) {
            pacmanRegions.clear();
        }
    }

    /**
     * Pages are closed in a fixed order: white pixel, palette pixels, selected frame, click frame,
     * then the pages from createItemRegions and createPacmanRegions.
     */
    public static void createRegions(int atlasType) {
        {
            // Pixel
            Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            pixmap.setColor(Color.WHITE);
            pixmap.fill();
            Atlases.packImage(atlasType, pixmap, "pixelRegion");
            Atlases.finishPage(atlasType);
            pixmap.dispose();

            // Palette Pixels
            int[] colors = AmtGame.getColorIndices();
            for (int i = 0, len = 5; i < len; ++i) {
                pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
                Color color = new Color();
                // rgba8888ToColor unpacks the int into the Color's channels. Alpha is then forced
                // to 0.5, whatever the palette entry held.
                Color.rgba8888ToColor(color, colors[i]);
                color.a = 0.5f;
                pixmap.setColor(color);
                pixmap.fill();
                Atlases.packImage(atlasType, pixmap, "pixelRegion" + i);
                pixmap.dispose();
            }
            // All five palette pixels share this one page.
            Atlases.finishPage(atlasType);

            Component.loadComponents();

            // Selected Frame
            com.badlogic.gdx.graphics.Texture texture = AtlasManager.getTexture("effects/selected_frame.png");
            TextureRegion region = new TextureRegion(texture);
            // Every file-based image in this class is converted with regionToPixmapFlipped and the
            // same flags, true and false, before packing.
            pixmap = RenderUtils.regionToPixmapFlipped(region, true, false);
            Atlases.packImage(atlasType, pixmap, "selected_frame");
            Atlases.finishPage(atlasType);
            pixmap.dispose();

            // Click Frame
            texture = AtlasManager.getTexture("effects/click_frame.png");
            region = new TextureRegion(texture);
            pixmap = RenderUtils.regionToPixmapFlipped(region, true, false);
            Atlases.packImage(atlasType, pixmap, "click_frame");
            Atlases.finishPage(atlasType);
            pixmap.dispose();
        }

        // The lists are created here and not in loadRegions. loadRegions adds into them without
        // creating them, so createRegions must run first.
        pixelRegions = new Array<TextureRegion>();
        itemRegions = new Array<TextureRegion>();
        skillRegions = new Array<TextureRegion>();
        pacmanRegions = new Array<TextureRegion>();
        createItemRegions(atlasType);
        createPacmanRegions(atlasType);
    }

    /**
     * disposeAll runs first so the arrays drop entries from an earlier load. createRegions with
     * the same atlasType must have run before.
     */
    public static void loadRegions(int atlasType) {
        disposeAll();
        // Palette pixels
        pixelRegion = Atlases.findRegion(atlasType, "pixelRegion");
        for (int i = 0, len = 5; i < len; ++i) {
            TextureRegion region = Atlases.findRegion(atlasType, "pixelRegion" + i);
            pixelRegions.add(region);
        }
        // Particle Animations
        pixelAnimations = Component.createPixelAnimations();
        // animationMap is built from pixelAnimations, so it comes right after them.
        animationMap = Component.buildAnimationMap(pixelAnimations);
        selectedFrame = Atlases.findRegion(atlasType, "selected_frame");
        clickFrame = Atlases.findRegion(atlasType, "click_frame");

        collectItemRegions(atlasType);
        collectPacmanRegions(atlasType);
        // Particle Animations
        skillAnimationMap = new ObjectMap<TextureRegion, Array<Particle>>();
        // iceballRegion is only filled in by collectItemRegions above, so this split has to follow
        // that call. The pieces are 1 by 1 and spawn FOUNTAIN particles with 0.8f.
        Array<TextureRegion> slices = AtlasManager.split(iceballRegion, 1f, 1f);
        skillAnimationMap.put(iceballRegion, Particle.spawnFramesAligned(slices, iceballRegion, 0.8f, Particle.Effect.FOUNTAIN));
    }

    private static void createPacmanRegions(int atlasType) {
        com.badlogic.gdx.graphics.Texture texture = AtlasManager.getTexture("effects/pacman_frames.png");
        TextureRegion region = new TextureRegion(texture);
        Pixmap pixmap = RenderUtils.regionToPixmapFlipped(region, true, false);

        // One color pair: source value 255 becomes palette color (1, 1) in every frame.
        com.badlogic.gdx.utils.IntArray fromColors = new com.badlogic.gdx.utils.IntArray();
        com.badlogic.gdx.utils.IntArray toColors = new com.badlogic.gdx.utils.IntArray();
        fromColors.add(255);
        toColors.add(PaletteManager.colorAt(1, 1));
        // Only row 0 of each column is packed, so pacmanCount equals the number of columns and any
        // further rows are dropped.
        Pixmap[][] slices = RenderUtils.splitIntoTiles(pixmap, 8, 8);
        pacmanCount = slices.length;
        for (int i = 0; i < slices.length; ++i) {
            Pixmap slice = slices[i][0];
            Pixmap newSlice = SkinCache.recolor(slice, fromColors, toColors);
            Atlases.packImage(atlasType, newSlice, "pacmanRegion" + i);
            newSlice.dispose();
            slice.dispose();
        }

        Atlases.finishPage(atlasType);
        texture.dispose();
        pixmap.dispose();
    }

    private static void createItemRegions(int atlasType) {
        int[] colors = AmtGame.getColorIndices();
        com.badlogic.gdx.graphics.Texture texture = AtlasManager.getTexture("effects/item_icons.png");
        TextureRegion region = new TextureRegion(texture);
        Pixmap pixmap = RenderUtils.regionToPixmapFlipped(region, true, false);
        // The three lists each get three entries, added in matching order. mixColors repeats one
        // value throughout, while toColors takes three palette colors.
        com.badlogic.gdx.utils.IntArray fromColors = new com.badlogic.gdx.utils.IntArray();
        com.badlogic.gdx.utils.IntArray toColors = new com.badlogic.gdx.utils.IntArray();
        com.badlogic.gdx.utils.IntArray mixColors = new com.badlogic.gdx.utils.IntArray();
        // fromColors pairs by position with the chosen target list. In toColors, entry 0 maps to
        // palette (0, 0), entry 1 to (0, 3) and entry 2 to (1, 1).
        fromColors.add(0xFFFFFFFF);
        fromColors.add(255);
        fromColors.add(0xFFFF);
        toColors.add(PaletteManager.colorAt(0, 0));
        toColors.add(PaletteManager.colorAt(0, 3));
        toColors.add(PaletteManager.colorAt(1, 1));
        mixColors.add(0xFFFFFFFF);
        mixColors.add(0xFFFFFFFF);
        mixColors.add(0xFFFFFFFF);
        // itemCount counts the columns returned by splitIntoTiles. Only row 0 of each column is
        // packed, as itemRegion0 upward.
        Pixmap[][] slices = RenderUtils.splitIntoTiles(pixmap, 5, 5);
        itemCount = slices.length;
        for (int i = 0; i < slices.length; ++i) {
            Pixmap slice = slices[i][0];
            Pixmap newSlice;
            // Slice 0 alone is recolored with mixColors; every later icon uses toColors.
            if (i == 0) {
                newSlice = SkinCache.recolor(slice, fromColors, mixColors);
            } else {
                newSlice = SkinCache.recolor(slice, fromColors, toColors);
            }
            Atlases.packImage(atlasType, newSlice, "itemRegion" + i);
            // The slice and its recolored copy are both disposed right after packing.
            slice.dispose();
            newSlice.dispose();
        }
        texture.dispose();
        pixmap.dispose();

        // Item selected background
        texture = AtlasManager.getTexture("effects/item_bg.png");
        region = new TextureRegion(texture);
        Pixmap bgSrcOpaque = RenderUtils.regionToPixmapFlipped(region, true, false);

        // One background image is recolored twice: with mixColors as itemBgTail and with toColors as
        // itemBg.
        Pixmap bgSrcImg = SkinCache.recolor(bgSrcOpaque, fromColors, mixColors);
        Atlases.packImage(atlasType, bgSrcImg, "itemBgTail");
        bgSrcImg.dispose();

        bgSrcImg = SkinCache.recolor(bgSrcOpaque, fromColors, toColors);
        Atlases.packImage(atlasType, bgSrcImg, "itemBg");
        bgSrcImg.dispose();
        texture.dispose();
        bgSrcOpaque.dispose();
        // Item icons and both backgrounds share the page closed here.
        Atlases.finishPage(atlasType);

        texture = AtlasManager.getTexture("effects/skill_list.png");
        region = new TextureRegion(texture);
        Pixmap source = RenderUtils.regionToPixmapFlipped(region, true, false);
        // toPixmap builds the skill sheet from this variant using two palette colors, (0, 0) and
        // (3, 0).
        SkinCache.SkinVariant variant = new SkinCache.SkinVariant(source);

        com.badlogic.gdx.utils.IntArray colorArray = new com.badlogic.gdx.utils.IntArray();
        colorArray.add(PaletteManager.colorAt(0, 0));
        colorArray.add(PaletteManager.colorAt(3, 0));
        Pixmap skillSourceImg = variant.toPixmap(colorArray);
        slices = RenderUtils.splitIntoTiles(skillSourceImg, 8, 8);
        skillCount = slices.length;
        int col = 0, row;
        // slices is indexed [column][row], so here col counts the sheet's rows and row its columns.
        // Each column is named once on the one-row sheet, and collectItemRegions looks up
        // skillRegion0 to skillRegion(skillCount - 1).
        for (int count = slices[0].length; col < count; ++col) {
            for (row = 0; row < slices.length; ++row) {
                Pixmap slice = slices[row][col];
                Atlases.packImage(atlasType, slice, "skillRegion" + row);
                slice.dispose();
            }
        }
        Atlases.finishPage(atlasType);
        // variant.clear runs before its source pixmap is disposed, and each SkinVariant below
        // follows the same order.
        variant.clear();
        skillSourceImg.dispose();
        texture.dispose();
        source.dispose();

        texture = AtlasManager.getTexture("effects/coin_frame.png");
        region = new TextureRegion(texture);
        source = RenderUtils.regionToPixmapFlipped(region, true, false);
        variant = new SkinCache.SkinVariant(source);

        colorArray = new com.badlogic.gdx.utils.IntArray();
        colorArray.add(PaletteManager.colorAt(3, 0));
        Pixmap recolored = variant.toPixmap(colorArray);
        // The shadow is a copy of the recolored coin tinted with 68 and packed next to it. The
        // iceball shadow uses the same tint.
        Pixmap shadow = RenderUtils.tintOpaque(recolored, 68);

        Atlases.packImage(atlasType, recolored, "coinRegion");
        Atlases.packImage(atlasType, shadow, "coinShadowRegion");

        variant.clear();
        recolored.dispose();
        texture.dispose();
        source.dispose();
        shadow.dispose();

        texture = AtlasManager.getTexture("effects/fireball.png");
        region = new TextureRegion(texture);
        source = RenderUtils.regionToPixmapFlipped(region, true, false);
        variant = new SkinCache.SkinVariant(source);

        colorArray = new com.badlogic.gdx.utils.IntArray();
        // colors[4] here and colors[1] for the iceball are the same palette entries behind
        // pixelRegion4 and pixelRegion1.
        colorArray.add(colors[4]);
        recolored = variant.toPixmap(colorArray);

        Atlases.packImage(atlasType, recolored, "fireballRegion");

        variant.clear();
        recolored.dispose();
        texture.dispose();
        source.dispose();

        texture = AtlasManager.getTexture("effects/iceball.png");
        region = new TextureRegion(texture);
        source = RenderUtils.regionToPixmapFlipped(region, true, false);
        variant = new SkinCache.SkinVariant(source);

        colorArray = new com.badlogic.gdx.utils.IntArray();
        colorArray.add(colors[1]);
        recolored = variant.toPixmap(colorArray);
        shadow = RenderUtils.tintOpaque(recolored, 68);
        // The tail uses tint 0xffffffff instead of 68. All three iceball images derive from one
        // recolored pixmap.
        Pixmap projTail = RenderUtils.tintOpaque(recolored, 0xffffffff);

        Atlases.packImage(atlasType, recolored, "iceballRegion");
        Atlases.packImage(atlasType, shadow, "iceballShadowRegion");
        Atlases.packImage(atlasType, projTail, "iceballTailRegion");

        variant.clear();
        recolored.dispose();
        texture.dispose();
        source.dispose();
        shadow.dispose();
        projTail.dispose();



        // Heart
        texture = AtlasManager.getTexture("effects/heart_frame.png");
        region = new TextureRegion(texture);
        source = RenderUtils.regionToPixmapFlipped(region, true, false);
        variant = new SkinCache.SkinVariant(source);

        colorArray = new com.badlogic.gdx.utils.IntArray();
        colorArray.add(PaletteManager.colorAt(0, 0));
        recolored = variant.toPixmap(colorArray);

        Atlases.packImage(atlasType, recolored, "heartRegion");
        variant.clear();
        recolored.dispose();
        texture.dispose();
        source.dispose();

        // Pen
        texture = AtlasManager.getTexture("effects/pen_frame.png");
        region = new TextureRegion(texture);
        source = RenderUtils.regionToPixmapFlipped(region, true, false);
        variant = new SkinCache.SkinVariant(source);

        colorArray = new com.badlogic.gdx.utils.IntArray();
        colorArray.add(PaletteManager.colorAt(0, 0));
        recolored = variant.toPixmap(colorArray);

        Atlases.packImage(atlasType, recolored, "fontPenRegion");
        variant.clear();
        recolored.dispose();
        texture.dispose();
        source.dispose();

        // Eraser
        texture = AtlasManager.getTexture("effects/ic_eraser.png");
        region = new TextureRegion(texture);
        source = RenderUtils.regionToPixmapFlipped(region, true, false);

        // The eraser, pen, color and close icons are packed as loaded, without recoloring.
        Atlases.packImage(atlasType, source, "eraserRegion");
        texture.dispose();
        source.dispose();
        // Pen
        texture = AtlasManager.getTexture("effects/ic_pen.png");
        region = new TextureRegion(texture);
        source = RenderUtils.regionToPixmapFlipped(region, true, false);

        Atlases.packImage(atlasType, source, "penRegion");
        texture.dispose();
        source.dispose();

        // Color
        texture = AtlasManager.getTexture("effects/ic_color.png");
        region = new TextureRegion(texture);
        source = RenderUtils.regionToPixmapFlipped(region, true, false);

        Atlases.packImage(atlasType, source, "colorRegion");
        texture.dispose();
        source.dispose();

        // Close
        texture = AtlasManager.getTexture("effects/font_close.png");
        region = new TextureRegion(texture);
        source = RenderUtils.regionToPixmapFlipped(region, true, false);

        Atlases.packImage(atlasType, source, "fontCloseRegion");
        texture.dispose();
        source.dispose();

        // Closes the page that holds every image from the coin onward.
        Atlases.finishPage(atlasType);
    }

    /**
     * Looks up pacmanRegion0 to pacmanRegion(pacmanCount - 1). While pacmanCount is still 0,
     * nothing is added.
     */
    private static void collectPacmanRegions(int atlasType) {
        for (int i = 0; i < pacmanCount; ++i) {
            com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion region = Atlases.findRegion(atlasType, "pacmanRegion" + i);
            pacmanRegions.add(region);
        }
    }

    private static void collectItemRegions(int atlasType) {
        for (int i = 0; i < itemCount; ++i) {
            com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion region = Atlases.findRegion(atlasType, "itemRegion" + i);
            itemRegions.add(region);
        }
        for (int i = 0; i < skillCount; ++i) {
            com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion region = Atlases.findRegion(atlasType, "skillRegion" + i);
            skillRegions.add(region);
        }
        // Each name must match its packImage name in createItemRegions exactly, e.g. itemBgTail
        // and fontPenRegion, or the lookup finds nothing under it.
        itemBgRegion = Atlases.findRegion(atlasType, "itemBg");
        itemBgTailRegion = Atlases.findRegion(atlasType, "itemBgTail");
        coinRegion = Atlases.findRegion(atlasType, "coinRegion");
        coinShadowRegion = Atlases.findRegion(atlasType, "coinShadowRegion");
        fireballRegion = Atlases.findRegion(atlasType, "fireballRegion");
        iceballRegion = Atlases.findRegion(atlasType, "iceballRegion");
        iceballShadowRegion = Atlases.findRegion(atlasType, "iceballShadowRegion");
        iceballTailRegion = Atlases.findRegion(atlasType, "iceballTailRegion");

        heartRegion = Atlases.findRegion(atlasType, "heartRegion");
        fontPenRegion = Atlases.findRegion(atlasType, "fontPenRegion");
        fontCloseRegion = Atlases.findRegion(atlasType, "fontCloseRegion");
        eraserRegion = Atlases.findRegion(atlasType, "eraserRegion");
        penRegion = Atlases.findRegion(atlasType, "penRegion");
        colorRegion = Atlases.findRegion(atlasType, "colorRegion");
    }
}
