package com.nordalia.amt.game;

import com.badlogic.gdx.graphics.g2d.m;
import com.badlogic.gdx.o;
import com.nordalia.game.RenderUtils;
import com.nordalia.game.Music;
import com.nordalia.amt.display.EffectAtlas;

/**
 * Base screen: a full-screen fade overlay with an optional music level, plus a hidden flag that
 * blocks resizing.
 */
public class BaseScreen implements o {
    boolean transitioning = false;
    boolean fadingIn = true;
    float elapsed = 0.0f;
    float duration = 0.0f;
    public boolean ready = false;
    Callback callback;
    com.badlogic.gdx.graphics.g2d.j fadeOverlay, hint;

    public boolean soundEnabled = true;
    //Set while the screen is hidden; resizing is skipped then.
    public boolean hidden = false;

    interface Callback {
        void onComplete();
    }

    public BaseScreen() {
        m pixel = EffectAtlas.pixelRegion;
        fadeOverlay = new com.badlogic.gdx.graphics.g2d.j(pixel);
        fadeOverlay.a(com.badlogic.gdx.graphics.b.b);

        hint = new com.badlogic.gdx.graphics.g2d.j(pixel);
        hint.a(com.badlogic.gdx.graphics.b.e);
        hint.b();
        hint.a(16.0f, 16.0f);
        hint.b();
    }

    @Override
    public void a(float delta) {
        RenderUtils.beginFrame();
        draw(delta);
        RenderUtils.endSpriteBatch();
    }

    public void draw(float delta) {}

    @Override
    public void a(int width, int height) {
        if(hidden) return;
        RenderUtils.resize(width, height);

        fadeOverlay.a(RenderUtils.screenWidth, RenderUtils.screenHeight);
        fadeOverlay.b();
        fadeOverlay.c(RenderUtils.screenWidth /2.0f, RenderUtils.screenHeight /2.0f);
    }

    @Override
    public final void b() {
        hidden = true;
    }

    public void c() {
        hidden = false;
    }

    public void d() {}

    public void e() { com.badlogic.gdx.g.a.d(); }

    /**
     * This returns false and changes nothing while a fade runs. Fading in starts the overlay
     * opaque, and fading out starts it clear.
     */
    final boolean beginTransition(boolean fadeIn, float delay, Callback c) {
        if(transitioning) return false;
        transitioning = true;
        fadingIn = fadeIn;

        if(fadingIn) {
            fadeOverlay.g(1.0f);
            if(soundEnabled)
                Music.update(0.0f);
        } else {
            fadeOverlay.g(0.0f);
            if(soundEnabled)
                Music.update(0.5f);
        }

        elapsed = 0;
        duration = delay;
        callback = c;
        return true;
    }

    /**
     * Call this between beginFrame and endSpriteBatch, because it draws the overlay into the
     * batch. After `duration` seconds alpha moves over 0.6 s. For example, 0.45 s past the delay
     * gives alpha 0.75 when fading out, 0.25 when fading in, and music (1 - alpha) * 0.5. The
     * callback runs once, on the first frame past 0.6 s.
     */
    final void updateTransition(float delta) {
        elapsed += delta;
        final float TransitionDuration = 0.6f;
        final float delta_duration = elapsed - duration;
        if(delta_duration > 0) {
            //If we are in transition alpha space.
            if(delta_duration < TransitionDuration) {
                //Progress from 0 to 1, inverted when fading in.
                float alpha = (elapsed - duration) / TransitionDuration;
                if(fadingIn) alpha = 1.0f - alpha;
                fadeOverlay.g(alpha);
                if(soundEnabled)
                    Music.update((1.0f - alpha) * 0.5f);
            } else {
                //If we are totally faded.
                transitioning = false;
                if(callback != null)
                    callback.onComplete();
            }
            fadeOverlay.a(RenderUtils.batch);
        }
    }

    /**
     * This starts a fade-in with no callback.
     */
    @Override
    public final void i_() {
        beginTransition(true, 0.0f, null);
    }
}
