package com.nordalia.amt.display;

import com.badlogic.gdx.utils.Array;
import com.nordalia.amt.entity.PixelSprite;

public final class TileList {
    public static Array<PixelSprite> sprites = new Array<PixelSprite>();

    /**
     * Each sprite is disposed before sprites.clear() is called on the list.
     */
    public static void disposeSprites() {
        for (int i = 0; i < sprites.size; i++) {
            sprites.get(i).dispose();
        }
        sprites.clear();
    }
}
