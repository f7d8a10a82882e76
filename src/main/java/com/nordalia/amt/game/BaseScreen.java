package com.nordalia.amt.game;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.Screen;
import com.nordalia.game.RenderUtils;
import com.nordalia.game.Music;
import com.nordalia.amt.display.EffectAtlas;

/**
 * Base screen: a full-screen fade overlay with an optional music level, plus a hidden flag that
 * blocks resizing.
 */
public class BaseScreen implements Screen {
    boolean transitioning = false;
    boolean fadingIn = true;
    float elapsed = 0.0f;
    float fadeDelay = 0.0f;
    public boolean ready = false;
    Callback callback;
    com.badlogic.gdx.graphics.g2d.Sprite fadeOverlay, hint;

    public boolean soundEnabled = true;
    //Set while the screen is hidden; resizing is skipped then.
    public boolean hidden = false;

    interface Callback {
        void onComplete();
    }

    public BaseScreen() {
        TextureRegion pixel = EffectAtlas.pixelRegion;
        fadeOverlay = new com.badlogic.gdx.graphics.g2d.Sprite(pixel);
        fadeOverlay.setColor(com.badlogic.gdx.graphics.Color.BLACK);

        hint = new com.badlogic.gdx.graphics.g2d.Sprite(pixel);
        hint.setColor(com.badlogic.gdx.graphics.Color.GRAY);
        hint.setOriginCenter();
        hint.setSize(16.0f, 16.0f);
        hint.setOriginCenter();
    }

    @Override
    public void render(float delta) {
        RenderUtils.beginFrame();
        draw(delta);
        RenderUtils.endSpriteBatch();
    }

    public void draw(float delta) {}

    @Override
    public void resize(int width, int height) {
        if(hidden) return;
        RenderUtils.resize(width, height);

        fadeOverlay.setSize(RenderUtils.screenWidth, RenderUtils.screenHeight);
        fadeOverlay.setOriginCenter();
        fadeOverlay.setCenter(RenderUtils.screenWidth /2.0f, RenderUtils.screenHeight /2.0f);
    }

    @Override
    public final void hide() {
        hidden = true;
    }

    /**
     * Shown again (by setScreen, popScreen or a constructor): the hidden flag clears and a fade-in
     * with no callback starts.
     */
    @Override
    public void show() {
        hidden = false;
        beginTransition(true, 0.0f, null);
    }

    @Override
    public void pause() {}

    @Override
    public void resume() {}

    @Override
    public void dispose() {}

    public void onBack() { com.badlogic.gdx.Gdx.app.exit(); }

    /**
     * This returns false and changes nothing while a fade runs. Fading in starts the overlay
     * opaque, and fading out starts it clear.
     */
    final boolean beginTransition(boolean fadeIn, float delay, Callback c) {
        if(transitioning) return false;
        transitioning = true;
        fadingIn = fadeIn;

        if(fadingIn) {
            fadeOverlay.setAlpha(1.0f);
            if(soundEnabled)
                Music.setVolume(0.0f);
        } else {
            fadeOverlay.setAlpha(0.0f);
            if(soundEnabled)
                Music.setVolume(0.5f);
        }

        elapsed = 0;
        fadeDelay = delay;
        callback = c;
        return true;
    }

    /**
     * Call this between beginFrame and endSpriteBatch, because it draws the overlay into the
     * batch. After `fadeDelay` seconds alpha moves over 0.6 s. For example, 0.45 s past the delay
     * gives alpha 0.75 when fading out, 0.25 when fading in, and music (1 - alpha) * 0.5. The
     * callback runs once, on the first frame past 0.6 s.
     */
    final void updateTransition(float delta) {
        elapsed += delta;
        final float fadeDuration = 0.6f;
        final float fadeTime = elapsed - fadeDelay;
        if(fadeTime > 0) {
            //If we are in transition alpha space.
            if(fadeTime < fadeDuration) {
                //Progress from 0 to 1, inverted when fading in.
                float alpha = (elapsed - fadeDelay) / fadeDuration;
                if(fadingIn) alpha = 1.0f - alpha;
                fadeOverlay.setAlpha(alpha);
                if(soundEnabled)
                    Music.setVolume((1.0f - alpha) * 0.5f);
            } else {
                //If we are totally faded.
                transitioning = false;
                if(callback != null)
                    callback.onComplete();
            }
            fadeOverlay.draw(RenderUtils.spriteBatch);
        }
    }
}
