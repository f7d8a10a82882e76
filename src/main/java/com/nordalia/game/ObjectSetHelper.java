package com.nordalia.game;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.ObjectSet;

public final class ObjectSetHelper {

    public static int startCount = 1;

    // Works on the data of the atlas's first texture; an atlas without textures throws.
    public static void updateFirstItem(TextureAtlas atlas) {
        ObjectSet set = atlas.b_3;
        Object[] items = set.b;
        int size = set.c;
        int total = size + set.d;
        // Stops at the first non-null slot, so only one texture's data is touched even when the
        // atlas has several.
        for (int i = 0; i < total; i++) {
            if (items[i] != null) {
                TextureData target = ((Texture) items[i]).b_3;
                if (!target.a())
                    target.b();
                target.h();
                target.i();
                return;
            }
        }
        throw new IllegalStateException("ObjectSet is empty.");
    }
}
