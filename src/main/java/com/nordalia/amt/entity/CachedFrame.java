/*
 * Holds a pixmap made by RenderUtils.copyPixmap from a sprite's source pixmap, a new IntArray copy
 * of its bag, and an index; dispose frees the pixmap and empties the bag.
 */
package com.nordalia.amt.entity;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.IntArray;
import com.nordalia.game.RenderUtils;

public final class CachedFrame implements Disposable {
    public Pixmap pixmap;
    public IntArray bag;
    public int index;

    public CachedFrame() {}

    public CachedFrame(PixelSprite pixelSprite, int index) {
        this.pixmap = RenderUtils.copyPixmap(pixelSprite.sourcePixmap);
        this.bag = new IntArray(pixelSprite.bag);
        this.index = index;
    }

    @Override
    public final void dispose() {
        pixmap.dispose();
        bag.size = 0;
    }
}
