/*
 * Stand-in for the post-processing library's blur effect, in its plainest form: it draws the
 * picture into a frame buffer of the size it is built with (a quarter of the screen's) with linear
 * filtering, then draws the sharp picture and that soft copy added over it at half strength, so
 * the picture glows. Plain sprite-batch drawing and blending, no shader.
 */
package com.a.a.a;

import com.a.a.PostProcessorEffect;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;

public class Blur extends PostProcessorEffect {
    private final FrameBuffer soft;

    public Blur(int width, int height) {
        soft = new FrameBuffer(Pixmap.Format.RGBA8888, Math.max(1, width), Math.max(1, height), false);
        soft.getColorBufferTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    }

    /** Makes the soft copy of src, then renders src into dst, or to the screen when dst is null. */
    @Override
    public void render(FrameBuffer src, FrameBuffer dst) {
        if (batch == null) batch = new SpriteBatch();
        Texture sharp = src.getColorBufferTexture();
        sharp.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        soft.begin();
        Gdx.gl.glViewport(0, 0, soft.getWidth(), soft.getHeight());
        batch.getProjectionMatrix().setToOrtho2D(0, 0, 1, 1);
        batch.disableBlending();
        batch.begin();
        super.draw(sharp);
        batch.end();
        batch.enableBlending();
        soft.end();
        super.render(src, dst);
    }

    /** Draws the sharp picture, then adds the soft copy over it at half strength. */
    @Override
    protected void draw(Texture texture) {
        // The library's blur replaces the picture with a shader-blurred copy; here the sharp
        // picture stays and a low-resolution copy is added over it, which brightens it as well as
        // softening it.
        super.draw(texture);
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        batch.setColor(1f, 1f, 1f, 0.5f);
        super.draw(soft.getColorBufferTexture());
        batch.setColor(1f, 1f, 1f, 1f);
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    }

    @Override
    public void dispose() {
        super.dispose();
        soft.dispose();
    }
}
