/*
 * Stand-in for the post-processing library's blur effect, in its plainest form: it draws the
 * picture into a frame buffer of the size it is built with (a quarter of the screen's) with linear
 * filtering, then draws the sharp picture and that soft copy added over it at half strength, so
 * the picture glows. Plain sprite-batch drawing and blending, no shader.
 */
package com.a.a.a;

import com.a.a.c_2;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;

public class a extends c_2 {
    private final FrameBuffer soft;
    private SpriteBatch batch;

    public a(int width, int height) {
        soft = new FrameBuffer(Pixmap.Format.RGBA8888, Math.max(1, width), Math.max(1, height), false);
        soft.getColorBufferTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    }

    /** Renders src into dst, or to the screen when dst is null, with the soft copy over it. */
    @Override
    public void a(FrameBuffer src, FrameBuffer dst) {
        if (batch == null) batch = new SpriteBatch();
        batch.getProjectionMatrix().setToOrtho2D(0, 0, 1, 1);
        Texture sharp = src.getColorBufferTexture();
        sharp.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        soft.begin();
        Gdx.gl.glViewport(0, 0, soft.getWidth(), soft.getHeight());
        batch.disableBlending();
        batch.begin();
        draw(sharp);
        batch.end();
        soft.end();

        if (dst != null) dst.begin();
        int w = dst != null ? dst.getWidth() : Gdx.graphics.getBackBufferWidth();
        int h = dst != null ? dst.getHeight() : Gdx.graphics.getBackBufferHeight();
        Gdx.gl.glViewport(0, 0, w, h);
        batch.begin();
        draw(sharp);
        batch.enableBlending();
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        batch.setColor(1f, 1f, 1f, 0.5f);
        draw(soft.getColorBufferTexture());
        batch.end();
        batch.setColor(1f, 1f, 1f, 1f);
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        if (dst != null) dst.end();
    }

    // frame buffer textures are upside down
    private void draw(Texture texture) {
        batch.draw(texture, 0, 0, 1, 1, 0, 0, texture.getWidth(), texture.getHeight(), false, true);
    }

    @Override
    public void dispose() {
        super.dispose();
        if (batch != null) batch.dispose();
        batch = null;
        soft.dispose();
    }
}
