/*
 * Keeps one PixmapPacker and one TextureAtlas per page size in two static lists, indexed by
 * PageSize constant minus one. init creates all five pairs, resets the GameAtlas collections and
 * then lets EffectAtlas and AtlasBuilder pack and load their regions. packImage adds pixmaps to a
 * page, finishPage pushes them into that page's atlas, and only then can findRegion find them.
 * resetPage swaps in a fresh empty pair for one size; reloadAll and dispose release dependent
 * caches and then the pages.
 */
package com.nordalia.game;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.nordalia.amt.display.AtlasBuilder;
import com.nordalia.amt.display.EffectAtlas;
import com.nordalia.amt.display.GameAtlas;
import com.nordalia.amt.display.SlotPair;
import com.nordalia.amt.display.TileGrid;
import com.nordalia.amt.display.TileList;

public final class Atlases implements Disposable {
  /**
   * Index i holds the packer for page size i + 1; atlases uses the same index for the atlas built
   * from that packer.
   */
  public static Array<PixmapPacker> pages;
  public static Array<TextureAtlas> atlases;

  /**
   * atlasType is a PageSize constant, e.g. PageSize.TINY (4) reads index 3; a path not yet packed
   * and finished gives null.
   */
  public static TextureAtlas.AtlasRegion findRegion(int atlasType, String path) {
    return atlases.get(atlasType - 1).findRegion(path);
  }

  public static void init() {
    pages = new Array<>();
    atlases = new Array<>();

    // SIZES runs 1 to 5 in order, so each pair lands at index constant - 1, which every lookup
    // relies on.
    for (int pageSize : PageSize.getSizes()) {
      int width = 256, height = 256;
      // HUGE is 512, TINY is 64, and the rest are 256, as in resetPage.
      if (pageSize == PageSize.HUGE) width = height = 512;
      else if (pageSize == PageSize.TINY) width = height = 64;

      // Zero padding and no duplicated border.
      PixmapPacker page = new PixmapPacker(width, height, Pixmap.Format.RGBA8888, 0, false);
      // Generated from the still-empty packer; regions appear only after finishPage calls
      // updateTextureAtlas.
      TextureAtlas atlas = page.generateTextureAtlas(RenderUtils.filterMode, RenderUtils.filterMode, false);

      pages.add(page);
      atlases.add(atlas);
    }

    // Recreated before the effect and region builders below run, so a repeated init starts from
    // empty collections.
    GameAtlas.sprites = new Array<>();
    GameAtlas.overlays = new Array<>();
    GameAtlas.effects = new Array<>();
    GameAtlas.tileGroups = new Array<>();
    GameAtlas.groupsByTexture = new com.badlogic.gdx.utils.ObjectMap<>();
    GameAtlas.tileTextures = new Array<>();
    GameAtlas.questTextures = new Array<>();
    GameAtlas.nestedTiles = new Array<>(3);
    GameAtlas.nestedRegions = new Array<>(3);

    // Effects use the HUGE (512 pixel) page.
    EffectAtlas.createRegions(PageSize.HUGE);
    EffectAtlas.loadRegions(PageSize.HUGE);

    AtlasBuilder.buildTextures();
    AtlasBuilder.loadRegions();
  }

  /**
   * Disposes the current pair for this size and replaces it in place with an empty page of the
   * same size, so other indices stay valid; regions found on the old atlas must not be used
   * afterwards.
   */
  public static void resetPage(int pageSize) {
    int index = pageSize - 1;
    pages.get(index).dispose();
    atlases.get(index).dispose();

    int width = 256, height = 256;
    if (pageSize == PageSize.HUGE) width = height = 512;
    else if (pageSize == PageSize.TINY) width = height = 64;

    PixmapPacker page = new PixmapPacker(width, height, Pixmap.Format.RGBA8888, 0, false);
    TextureAtlas atlas = page.generateTextureAtlas(RenderUtils.filterMode, RenderUtils.filterMode, false);

    pages.set(index, page);
    atlases.set(index, atlas);
  }

  public static void packImage(int atlasType, Pixmap pixmap, String path) {
    int pageIndex = atlasType - 1;
    // A path already packed on this page is rejected with an IllegalStateException naming it.
    boolean duplicate = pages.get(atlasType - 1).getRect(path) != null;
    if (duplicate) {
      throw new IllegalStateException("Already packed " + path);
    }
    pages.get(pageIndex).pack(path, pixmap);
  }

  /**
   * Copies pixmaps packed since the last update into this page's atlas with the shared filter and
   * no mipmaps; call after packImage and before findRegion.
   */
  public static void finishPage(int atlasType) {
    int pageIndex = atlasType - 1;
    // Regions keep their whole names: libGDX 1.11 would otherwise read a trailing "_N" (as in
    // "hillTopRegion0_1") as an index and strip it from the name.
    pages.get(pageIndex).updateTextureAtlas(atlases.get(pageIndex), RenderUtils.filterMode, RenderUtils.filterMode, false, false);
  }

  /**
   * Releases the effect, slot, tile, sprite and game atlas caches before the pages; the lists end
   * empty, so init must run again before findRegion or packImage.
   */
  public static void reloadAll() {
    EffectAtlas.disposeAll();
    SlotPair.release();
    TileGrid.disposeAll();
    TileList.disposeSprites();
    GameAtlas.disposeAll();
    disposePages();
  }

  /**
   * Null checks allow this before init; clear leaves the lists empty but not null.
   */
  private static void disposePages() {
    if (pages != null) {
      for (int i = 0; i < pages.size; i++)
        pages.get(i).dispose();
      pages.clear();
    }
    if (atlases != null) {
      for (int i = 0; i < atlases.size; i++)
        atlases.get(i).dispose();
      atlases.clear();
    }
  }

  /**
   * Unlike reloadAll, releases only effect regions and the pages.
   */
  @Override
  public final void dispose() {
    EffectAtlas.disposeAll();
    disposePages();
  }

  /**
   * Each constant is its list index plus one; TINY (64) and HUGE (512) follow the three 256-pixel
   * sizes.
   */
  public static final class PageSize {
    public static final int SMALL = 1, MEDIUM = 2, LARGE = 3;
    public static final int TINY = 4, HUGE = 5;

    private static final int[] SIZES = {SMALL, MEDIUM, LARGE, TINY, HUGE};

    public static int[] getSizes() {
      // A copy is returned so callers can't reorder the table whose order init relies on.
      return SIZES.clone();
    }
  }
}
