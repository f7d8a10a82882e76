package com.nordalia.amt.entity;

import com.badlogic.gdx.graphics.j;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.m;
import com.nordalia.game.RenderUtils;

public final class CachedFrame implements Disposable {
    public j texture;
    public m mesh;
    public int index;

    public CachedFrame() {}

    public CachedFrame(PixelSprite pixelSprite, int index) {
        this.texture = RenderUtils.copyPixmap(pixelSprite.sourcePixmap);
        this.mesh = new m(pixelSprite.indices);
        this.index = index;
    }

    @Override
    public final void dispose() {
        // Both fields must be set. An instance from the no-arg constructor needs them filled
        // before dispose.
        texture.b();
        mesh.b = 0;
    }
}
