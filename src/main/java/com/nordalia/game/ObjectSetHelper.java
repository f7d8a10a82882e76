/*
 * Takes the first non-null texture of an atlas and runs its texture data through prepare (only
 * when not yet prepared), then consumePixmap and disposePixmap, stopping after that one texture.
 */
package com.nordalia.game;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.ObjectSet;

public final class ObjectSetHelper {

    public static int startCount = 1;

    // Works on the data of the atlas's first texture; an atlas without textures throws.
    public static void updateFirstItem(TextureAtlas atlas) {
        ObjectSet set = atlas.getTextures();
        for (Object item : set) {
            // Null entries are skipped, so the exception below is reached only when no non-null
            // texture exists.
            if (item != null) {
                TextureData target = ((Texture) item).getTextureData();
                if (!target.isPrepared())
                    target.prepare();
                target.consumePixmap();
                target.disposePixmap();
                return;
            }
        }
        throw new IllegalStateException("ObjectSet is empty.");
    }
}
