/*
 * Builds a grid of generated sprites, where the layout decides how many are made. Each init method
 * sets cols and rows, recomputes count, then appends count new sprites to the static list, packing
 * each on the MEDIUM page. disposeAll disposes and empties the list.
 */
package com.nordalia.amt.display;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.Array;
import com.nordalia.game.Atlases;
import com.nordalia.amt.entity.PixelSprite;
import com.nordalia.amt.entity.SpriteGenerator;

public final class TileGrid {
    public static int cols = 3;
    public static int rows = 6;
    public static int count = cols * rows;
    public static Array<PixelSprite> sprites = new Array<PixelSprite>();

    public static void disposeAll() {
        for (int i = 0; i < sprites.size; i++) {
            sprites.get(i).dispose();
        }
        sprites.clear();
    }

    public static void initSmall(float colorThreshold) {
        cols = 1;
        rows = 1;
        count = cols * rows;
        createSprites(colorThreshold, null);
    }

    private static void createSprites(float colorThreshold, Pixmap firstTexture) {
        if (firstTexture != null) firstTexture.setFilter(Pixmap.Filter.NearestNeighbour);
        if (firstTexture != null) firstTexture.setBlending(Pixmap.Blending.None);
        for (int i = 0; i < count; i++) {
            // The first sprite uses the supplied texture when one is given.
            Pixmap spriteTexture = firstTexture != null && i == 0 ? firstTexture : SpriteGenerator.generateSprite(colorThreshold);
            PixelSprite sprite = new PixelSprite(spriteTexture, false);
            // The build index is the list size before adding, so it continues after any sprites
            // already held. After disposeAll, initWithTexture uses indexes 0 to 14 for its 5 x 3
            // grid.
            sprite.buildTextures(sprites.size, Atlases.PageSize.MEDIUM);
            sprites.add(sprite);
        }
    }

    public static void initWithTexture(Pixmap texture) {
        cols = 5;
        rows = 3;
        count = cols * rows;
        float colorThreshold = 0.15f;
        createSprites(colorThreshold, texture);
    }
}
