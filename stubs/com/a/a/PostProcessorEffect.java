/*
 * Stand-in for the post-processing library's effect base class: an effect that can be switched on
 * and off and renders a source frame buffer into a destination one (or to the screen when the
 * destination is null). This plain stand-in draws the source unchanged.
 */
package com.a.a;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.utils.Disposable;

public abstract class PostProcessorEffect implements Disposable {
    private boolean enabled = true;
    protected SpriteBatch batch;

    /** Whether the effect is enabled. */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Renders src into dst, or to the screen when dst is null. */
    public void render(FrameBuffer src, FrameBuffer dst) {
        // The library declares render abstract; this stub gives every effect a pass-through that
        // draws src unchanged over the target.
        if (batch == null) batch = new SpriteBatch();
        if (dst != null) dst.begin();
        int w = dst != null ? dst.getWidth() : Gdx.graphics.getBackBufferWidth();
        int h = dst != null ? dst.getHeight() : Gdx.graphics.getBackBufferHeight();
        Gdx.gl.glViewport(0, 0, w, h);
        batch.getProjectionMatrix().setToOrtho2D(0, 0, 1, 1);
        batch.begin();
        draw(src.getColorBufferTexture());
        batch.end();
        if (dst != null) dst.end();
    }

    /** Draws a frame buffer's texture over the whole target; frame buffer textures are upside down. */
    protected void draw(Texture texture) {
        batch.draw(texture, 0, 0, 1, 1, 0, 0, texture.getWidth(), texture.getHeight(), false, true);
    }

    @Override
    public void dispose() {
        if (batch != null) batch.dispose();
        batch = null;
    }
}
