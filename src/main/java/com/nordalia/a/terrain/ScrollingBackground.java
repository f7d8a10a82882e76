package com.nordalia.a.terrain;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.MathUtils;
import com.nordalia.game.AtlasManager;
import com.nordalia.game.RenderUtils;

/**
 * Background Data.
 */
public final class ScrollingBackground {

    /**
     * Layers of scrolling background.
     * Layers after the first are swapped in turn over the first one.
     */
    public TextureAtlas.AtlasRegion[] layers = null;

    /**
     * Current season.
     * @see Season
     */
    int season = 0;

    /**
     * Current scroll amount.
     */
    public  float scrollX = 0f;

    /**
     * Scroll offset within one tile.
     */
    public  float scrollOffset = 0f;

    /**
     * Tile width.
     */
    public  int tileWidth = 0;

    /**
     * Tile height.
     */
    public  int tileHeight = 0;

    /**
     * Tile count.
     */
    public  int tileCount = 1;

    /**
     * Time elapsed since the last layer swap.
     */
    public float scrollTimer = 0;

    /**
     * Current layer index.
     */
    public  int layerIndex = 0;

    /**
     * Generate scrolling background
     * @param season    Current season
     * @see Season
     */
    public ScrollingBackground (int season) {
        // Nothing is loaded here. layers stays null until load() runs, and layout() needs it.
        this.season = season;
        this.scrollX = 0f;
        this.scrollOffset = 0f;

        this.tileWidth = 0;
        this.tileHeight = 0;
        this.tileCount = 1;

        this.scrollTimer = 0;
        this.layerIndex = 0;
    }

    /**
     * Load region by season property.
     */
    public final void load () {

        String[] regionNames = null;
        // Season must be one of the four cases. Any other value leaves regionNames null, and load
        // throws at the array allocation.
        switch (this.season ) {
            // Only spring and summer have extra layers. Autumn and winter have one layer, so
            // GameScreen never swaps layers for them.
            case Season.SPRING :	regionNames = new String[] { "spring", "spring_extra0", "spring_extra1" };	break;
            case Season.SUMMER :	regionNames = new String[] { "summer", "summer_extra0", "summer_extra1" };	break;
            case Season.AUTUMN :	regionNames = new String[] { "autumn" };										break;
            case Season.WINTER :	regionNames = new String[] { "winter" };										break;
            default: break;
        }

        this.layers = new TextureAtlas.AtlasRegion[regionNames.length];
        for (int i=0; i<regionNames.length; ++i) {
        	TextureRegion region = new TextureRegion(AtlasManager.getRegion( "backgrounds/" + regionNames[i]));

        	region.flip(false, true);

        	Pixmap pixmap = RenderUtils.regionToPixmap(region);
            String name = "bg_" + regionNames[i];

            AtlasManager.packPixmap(AtlasManager.currentIndex, pixmap, name);
            // Each layer is packed, the atlas is updated, and only then is the region fetched
            // by its "bg_" name.
            AtlasManager.updateAtlas(AtlasManager.currentIndex);

            this.layers[i] = AtlasManager.getPackedRegion(AtlasManager.currentIndex, name);

            pixmap.dispose();
        }

        // This must follow the loop, since layout reads layers[0].
        this.layout();
    }

    /**
     * Sets tile size and count according to the current screen size.
     */
    public final void layout () {
        TextureRegion region = this.layers[0];
        // The tile height is scaled to the screen height, keeping the aspect ratio and rounding to
        // nearest. Example: a 200x100 region on a 480 px tall screen gives scale 4.8, so tiles are
        // 960x480.
        float scale = (float) RenderUtils.screenHeight / region.getRegionHeight();
        this.tileWidth  = (int) (region.getRegionWidth() * scale + 0.5f);
        this.tileHeight = (int) (region.getRegionHeight() * scale + 0.5f);

        // One extra tile keeps the row covering the screen while it is shifted by the scroll
        // offset.
        this.tileCount = MathUtils.ceil(RenderUtils.screenWidth / (float)this.tileWidth) + 1;
    }

}
