/*
 * Loads a fixed list of textures and one prebuilt atlas synchronously. It also keeps runtime
 * pixmap packers whose pages become texture atlases for images built while the game runs. Callers
 * pack pixmaps into a packer by index, then call updateAtlas so the new images can be found with
 * getPackedRegion. Helpers cut regions into tiles and look up regions, or pixmaps copied from
 * them, by name prefix in the prebuilt atlas. clear releases everything and sets the current index
 * to -1.
 */
package com.nordalia.game;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import java.util.Iterator;

public final class AtlasManager implements Disposable {

    /**
     * Each path is loaded as a Texture using RenderUtils.filterMode for both filters, and is
     * fetched later by the same string through getTexture.
     */
    public static final String[] texturePaths = {
            "cornermap.png",
            "watermap.png",
            "roadmap.png",
            "levelmap.png",
            "effects/selected_frame.png",
            "effects/click_frame.png",
            "effects/item_icons.png",
            "effects/item_bg.png",
            "effects/coin_frame.png",
            "effects/pacman_frames.png",
            "effects/heart_frame.png",
            "effects/ic_eraser.png",
            "effects/ic_pen.png",
            "effects/ic_color.png",
            "effects/skill_list.png",
            "effects/pen_frame.png",
            "effects/font_close.png",
            "effects/brick.png",
            "effects/quest.png",
            "effects/ice.png",
            "effects/blockTiles.png",
            "effects/fireball.png",
            "effects/iceball.png"
    };
    public static AssetManager assets;
    public static TextureAtlas atlas;
    public static Array<PixmapPacker> packers;
    public static Array<TextureAtlas> atlases;
    /**
     * Index into packers and atlases, read by getCurrentAtlas and AmtGame.getColorIndices. It is 0
     * after load and -1 after clear.
     */
    public static int currentIndex = 0;
    public static int lastIndex = currentIndex;

    public static Texture getTexture(String path) {
        return assets.get(path, Texture.class);
    }

    /**
     * Tile sizes are rounded up, and tiles are added column by column. A 20 by 12 region with tw
     * and th of 8 gives 3 columns and 2 rows, each at list index xs * 2 + ys. The last column is
     * only 4 pixels wide, because its width is capped to what is left.
     */
    public static Array<TextureRegion> split(TextureRegion region, float tw, float th) {
        int w = region.getRegionWidth();
        int h = region.getRegionHeight();
        int tileWidth = MathUtils.ceil(tw);
        int tileHeight = MathUtils.ceil(th);
        int xSplits = MathUtils.ceil((float) w / tileWidth);
        int ySplits = MathUtils.ceil((float) h / tileHeight);
        Array<TextureRegion> list = new Array<TextureRegion>(xSplits * ySplits);
        for (int xs = 0; xs < xSplits; xs++) {
            for (int ys = 0; ys < ySplits; ys++) {
                int cappedWidth = region.getRegionWidth() - xs * tileWidth;
                int cappedHeight = region.getRegionHeight() - ys * tileHeight;
                if (cappedWidth > tileWidth) {
                    cappedWidth = tileWidth;
                }
                if (cappedHeight > tileHeight) {
                    cappedHeight = tileHeight;
                }
                list.add(new TextureRegion(region, xs * tileWidth, ys * tileHeight, cappedWidth, cappedHeight));
            }
        }

        return list;
    }

    public static void load() {
        assets = new AssetManager();
        for (int i = 0; i < texturePaths.length; i++) {
            String path = texturePaths[i];
            TextureLoader.TextureParameter parameter = new TextureLoader.TextureParameter();
            parameter.magFilter = RenderUtils.filterMode;
            parameter.minFilter = RenderUtils.filterMode;
            assets.load(path, Texture.class, parameter);
        }
        assets.load("drawables.atlas", TextureAtlas.class);
        // Blocks until every queued texture and the atlas are loaded, so the get calls below can
        // succeed.
        assets.finishLoading();
        atlas = assets.get("drawables.atlas", TextureAtlas.class);
        packers = new Array<PixmapPacker>();
        atlases = new Array<TextureAtlas>();
        // Runs once and creates only index 0: a 256 by 256 RGBA packer with no padding, plus an
        // atlas generated from its pages.
        for (int i = 0; i <= 0; i++) {
            PixmapPacker packer =
                    new PixmapPacker(256, 256, Pixmap.Format.RGBA8888, 0, false);
            TextureAtlas pageAtlas = packer.generateTextureAtlas(RenderUtils.filterMode, RenderUtils.filterMode, false);
            Iterator it = pageAtlas.getTextures().iterator();
            // Pages already in the atlas get the shared filter and clamp-to-edge wrapping, so
            // sampling past a page border repeats the edge pixel instead of wrapping to the
            // opposite side.
            while (it.hasNext()) {
                Texture texture = (Texture) it.next();
                texture.setFilter(RenderUtils.filterMode, RenderUtils.filterMode);
                texture.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);
            }
            packers.add(packer);
            atlases.add(pageAtlas);
        }
        currentIndex = 0;
        lastIndex = currentIndex;
    }

    /**
     * Pushes pixmaps packed since the last update into the atlas at the same index.
     * getPackedRegion finds packed images only after this runs.
     */
    public static void updateAtlas(int index) {
        packers.get(index).updateTextureAtlas(atlases.get(index),
                RenderUtils.filterMode, RenderUtils.filterMode, false);
    }

    public static void packPixmap(int index, Pixmap map, String name) {
        packPixmap(index, map, name, true);
    }

    /**
     * With throwIfExists false, packing a name that is already present is skipped silently and the
     * first image stays.
     */
    public static void packPixmap(int index, Pixmap map, String name, boolean throwIfExists) {
        if (!isPacked(index, name)) {
            PixmapPacker packer = packers.get(index);
            packer.pack(name, map);
        } else if (throwIfExists) {
            throw new IllegalStateException("Already packed " + name);
        }
    }

    /**
     * A name counts as packed once the packer has a rectangle for it, whether or not updateAtlas
     * has run since.
     */
    public static boolean isPacked(int index, String name) {
        return packers.get(index).getRect(name) != null;
    }

    /**
     * Cuts into fixed 8 pixel squares indexed [x][y]. Leftover pixels are dropped, so a 20 by 12
     * region gives 2 by 1 tiles.
     */
    public static TextureRegion[][] splitTiles(TextureRegion region) {
        final int TILE_SIZE = 8;
        TextureRegion[][] tiles = new TextureRegion[region.getRegionWidth() / TILE_SIZE][region.getRegionHeight() / TILE_SIZE];
        for (int x = 0; x < tiles.length; x++) {
            for (int y = 0; y < tiles[x].length; y++) {
                TextureRegion tile = new TextureRegion(region, x * TILE_SIZE, y * TILE_SIZE, TILE_SIZE, TILE_SIZE);
                tiles[x][y] = tile;
            }
        }
        return tiles;
    }

    public static TextureAtlas.AtlasRegion getPackedRegion(int index, String name) {
        return atlases.get(index).findRegion(name);
    }

    /**
     * The id must exist in the prebuilt atlas, because findRegion returns null for unknown names.
     * The shared region object is flipped on Y once and stays flipped, so later calls return it
     * unchanged.
     */
    public static TextureAtlas.AtlasRegion getRegion(String id) {
        TextureAtlas.AtlasRegion region = atlas.findRegion(id);
        if (!region.isFlipY()) {
            region.flip(false, true);
        }
        return region;
    }

    public static TextureAtlas getCurrentAtlas() {
        return atlases.get(currentIndex);
    }

    /**
     * Linear scan that returns matches in the atlas's own order. An empty prefix matches every
     * region.
     */
    public static Array<TextureAtlas.AtlasRegion> findRegions(String startingWith) {
        Array<TextureAtlas.AtlasRegion> list = new Array<TextureAtlas.AtlasRegion>();
        Array<TextureAtlas.AtlasRegion> allRegions = atlas.getRegions();
        TextureAtlas.AtlasRegion entry;
        for (int i = 0, n = allRegions.size; i < n; i++) {
            entry = allRegions.get(i);
            if (entry.name.startsWith(startingWith))
                list.add(entry);
        }
        return list;
    }

    public static Array<Pixmap> findSprites(String startingWith) {
        Array<TextureAtlas.AtlasRegion> regionList = findRegions(startingWith);
        Array<Pixmap> spriteList = new Array<Pixmap>(regionList.size);
        for (int i = 0; i < regionList.size; i++) {
            Pixmap p = RenderUtils.regionToPixmap(regionList.get(i));
            // Blending None makes later drawing onto these pixmaps replace pixels, alpha included,
            // instead of blending with them.
            p.setFilter(Pixmap.Filter.NearestNeighbour);
            p.setBlending(Pixmap.Blending.None);
            spriteList.add(p);
        }
        return spriteList;
    }

    /**
     * Each field is null-checked, so clear can run before load or more than once.
     */
    public static void clear() {
        if (atlas != null) {
            atlas.dispose();
            atlas = null;
        }
        if (assets != null) {
            assets.dispose();
            assets = null;
        }
        if (packers != null) {
            for (int i = 0; i < packers.size; i++) {
                packers.get(i).dispose();
            }
            packers.clear();
        }
        if (atlases != null) {
            for (int i = 0; i < atlases.size; i++) {
                atlases.get(i).dispose();
            }
            atlases.clear();
        }
        // -1 marks that no runtime atlas is loaded, so index-based lookups fail until load runs
        // again.
        currentIndex = -1;
        lastIndex = currentIndex;
    }

    @Override
    public void dispose() {
        clear();
    }
}
