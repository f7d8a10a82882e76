package com.nordalia.amt.display;

import com.badlogic.gdx.utils.a_2;
import com.nordalia.amt.entity.PixelSprite;

public final class TileList {
    public static a_2<PixelSprite> sprites = new a_2<PixelSprite>();

    /**
     * Each sprite is disposed before sprites.d() is called on the list.
     */
    public static void disposeSprites() {
        for (int i = 0; i < sprites.b; i++) {
            sprites.a(i).dispose();
        }
        sprites.d();
    }
}
